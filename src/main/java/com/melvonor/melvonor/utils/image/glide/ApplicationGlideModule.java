package com.melvonor.melvonor.utils.image.glide;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module.
 */
public class ApplicationGlideModule extends AppGlideModule {}
