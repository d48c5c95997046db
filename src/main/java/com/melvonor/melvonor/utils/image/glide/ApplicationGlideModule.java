package com.melvonor.melvonor.utils.image.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module.
 */
@GlideModule
public class ApplicationGlideModule extends AppGlideModule {}
