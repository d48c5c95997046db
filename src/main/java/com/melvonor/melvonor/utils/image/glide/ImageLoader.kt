/*
 * Wraps Glide so one model (a URL string, resource id, GlideUrl, Base64 string or Drawable) is
 * turned into a request once, in init, and then sent to an ImageView or Target by one of the load
 * methods. The constructor builds a Drawable request, or a File request when asFile is set. Every
 * load method uses only the Drawable request and throws IllegalArgumentException when it is
 * absent. RequestListeners supplies listeners that hide small images or walk a list of fallback
 * URLs by creating new ImageLoaders. TargetFactory supplies a target that tints and resizes an
 * ImageView on the activity's UI thread.
 */
package com.melvonor.melvonor.utils.image.glide

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.Base64
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvonor.melvonor.utils.Base64Utils
import com.melvonor.melvonor.utils.HeightAnimation
import com.melvonor.melvonor.utils.actionBarSize
import com.melvonor.appschov2.escrennes.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.TransitionOptions
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.io.File

class ImageLoader @JvmOverloads constructor(context: Context, private val model: Any, asFile: Boolean = false, listener: RequestListener<*>? = null) : ContextWrapper(context) {
	private val transitionOptions: TransitionOptions<*, in Drawable> = DrawableTransitionOptions.withCrossFade()
	private val requestManager: RequestManager = Glide.with(baseContext)
	private var drawableRequest: RequestBuilder<Drawable>? = null
	private var fileRequest: RequestBuilder<File>? = null
	private var url: String? = null

	init {
		when {
			// The URL check runs before the Base64 check, so a string that passes
			// URLUtil.isValidUrl is always loaded as a URL; a model that matches no branch becomes
			// an empty-string load.
			URLUtil.isValidUrl(model.toString())
					|| model is Int
					|| model is GlideUrl -> {
				if (asFile) {
					fileRequest = requestManager.asFile()
					fileRequest?.load(model)
				} else {
					url = model.toString()
					drawableRequest = requestManager.load(model)
				}
			}
			// A Drawable model also enters this branch and is handed to Glide as it is; only a
			// Base64 string is decoded.
			Base64Utils.isBase64(model.toString()) || model is Drawable -> {
				if (asFile) {
					fileRequest = if (model is Drawable) requestManager.asFile().load(model) else requestManager.asFile().load(Base64.decode(model.toString(), Base64.DEFAULT))
				} else {
					// Base64.decode throws IllegalArgumentException on malformed input; the
					// request then falls back to an empty string, the same as the else branch.
					try {
						drawableRequest = if (model is Drawable) requestManager.load(model) else requestManager.load(Base64.decode(model.toString(), Base64.DEFAULT))
					} catch (e: java.lang.IllegalArgumentException) {
						url = ""
						drawableRequest = requestManager.load(url)
					}
				}

			}
			else -> {
				if (asFile) {
					fileRequest = requestManager.asFile()
					fileRequest?.load("")
				} else {
					url = ""
					drawableRequest = requestManager.load(url)
				}
			}
		}
		// The listener is cast unchecked to a File or Drawable listener according to asFile, so
		// its type parameter must match that flag.
		listener?.let {
			if (asFile) {
				fileRequest?.listener(it as RequestListener<File?>)
			} else {
				drawableRequest?.listener(it as RequestListener<Drawable?>)
			}
		}
	}

	fun <T : ImageView> load(view: T) {
		loadWithPlaceholders(view)
	}

	fun <T : ImageView> loadWithPlaceholder(view: T, placeholder: Int) {
		loadWithPlaceholders(view, placeholder)
	}

	@Suppress("CheckResult")
	fun <T : ImageView> loadWithPlaceholders(view: T, placeholder: Int = R.drawable.placeholder, error: Int = placeholder) {
		// drawableRequest is null only when asFile was true, and into never returns null, so the
		// throw fires in exactly that case. dontAnimate turns off transitions here, unlike the
		// Target variants, which cross-fade.
		drawableRequest?.apply(RequestOptions().dontAnimate()
				.placeholder(placeholder)
				.error(error))
				?.into(view) ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
	}

	@Suppress("CheckResult")
	fun <T : ImageView> loadWithPlaceholderTransformed(view: T, transformation: Transformation<Bitmap>, placeholder: Int) {
		loadTransformed(view, transformation, placeholder, placeholder)
	}

	@Suppress("CheckResult")
	fun <T : ImageView> loadTransformed(view: T, transformation: Transformation<Bitmap>, placeholder: Int = R.drawable.placeholder, error: Int = placeholder) {
		drawableRequest?.apply(RequestOptions().dontAnimate()
				.transform(transformation)
				.placeholder(placeholder)
				.error(error))
				?.into(view) ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
	}

	@Suppress("CheckResult")
	fun loadIntoTargetWithPlaceholder(target: Target<Drawable>, placeholder: Drawable) {
		loadIntoTarget(target, placeholder, placeholder)
	}

	@Suppress("CheckResult")
	fun loadIntoTarget(target: Target<Drawable>, placeholder: Drawable? = ContextCompat.getDrawable(this, R.drawable.placeholder), error: Drawable? = placeholder) {
		drawableRequest?.apply(RequestOptions()
				.placeholder(placeholder)
				.error(error))
				?.transition(transitionOptions)?.into(target) ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
	}

	@Suppress("CheckResult")
	fun loadIntoTargetTransformed(target: Target<Drawable>, transformation: Transformation<Bitmap>, placeholder: Drawable? = ContextCompat.getDrawable(this, R.drawable.placeholder), error: Drawable? = placeholder) {
		drawableRequest?.apply(RequestOptions()
				.transform(transformation)
				.placeholder(placeholder)
				.error(error))
				?.transition(transitionOptions)?.into(target) ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
	}

	@Suppress("CheckResult")
	fun <T : ImageView> loadWithBorder(view: T, resId: Int, borderSizeInPx: Int, color: Int) {
		// Inside apply, this is the Drawable request, so listener, apply and into all act on it.
		// Glide's listener() replaces any listener set by the constructor.
		drawableRequest?.apply {
			listener(HttpsFallbackListener(view, resId, borderSizeInPx, color))
			val options = RequestOptions().transform(CircleBorderTransformation(borderSizeInPx, color))
		val request = apply(options)
		// The thumbnail loads resId with the same circle-border transformation and cross-fade, so
		// a bordered resource image shows until the main model arrives.
		val thumbnail = requestManager.load(resId).apply(options)
			thumbnail.transition(transitionOptions)
			request.thumbnail(thumbnail)
			request.transition(transitionOptions)
			into(view)
		} ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
	}

	object RequestListeners {
		@JvmStatic
		fun <T : ImageView> createListener(context: Context, view: T, transformation: Transformation<Bitmap>, textView: AppCompatTextView, urls: List<String?>, texts: List<String>): RequestListener<Drawable> =
				FallbackListener(urls, context, view, transformation, texts, textView)

		// Hides the view unless the loaded image is larger than the given size
		@JvmStatic
		fun <T : ImageView> createVisibilityListener(view: T, minWidth: Int = 128, minHeight: Int = minWidth) = object : RequestListener<Drawable> {
			// Returning false leaves Glide's normal failure handling, such as the error drawable,
			// in place after the view is hidden.
			override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
				view.visibility = View.GONE
				return false
			}

			override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
				// Both sides must be strictly larger. With the default 128, a 129x200 image is
				// shown, while a 128x200 image goes through onLoadFailed and is hidden; Glide
				// still receives false and sets the resource.
				return if ((resource?.intrinsicWidth ?: 0) > minWidth && (resource?.intrinsicHeight ?: 0) > minHeight) {
					view.visibility = View.VISIBLE
					false
				} else {
					onLoadFailed(GlideException("Safe image catched."), model, target, isFirstResource)
				}
			}
		}

		@JvmStatic
		fun <T : ImageView> createDefaultListener(view: T): RequestListener<Drawable> = createVisibilityListener(view)

		// Moves on to the next URL of [urls] when a load fails and shows the text matching the current index
		class FallbackListener(private val urls: List<String?>, private val context: Context, private val view: ImageView, private val transformation: Transformation<Bitmap>, private val texts: List<String>, private val textView: AppCompatTextView) : RequestListener<Drawable> {
			private val handler = Handler()
			private var index = 0

			// Trace with two URLs: the first failure has index 0, skips the first branch, raises
			// index to 1 and posts a load of urls[1]. The second failure raises index to 2, which
			// is not below the size, so texts[0] is shown. Any further failure then takes the
			// first branch and loads the bare placeholder.
			override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
				when {
					// Posting runs the new load after this callback returns, on the looper of the
					// thread that constructed the listener.
					urls.size < index + 1 -> handler.post(object : Runnable {
						override fun run() {
							ImageLoader(context, "").loadWithPlaceholders(view)
						}
					})
					// ++index runs whenever the first branch is skipped, so index also grows in
					// the else case.
					urls.size > ++index -> handler.post(NextImageRunnable(index))
					else -> if (texts.isNotEmpty()) {
						textView.text = texts[0]
					}
				}
				return false
			}

			// RetryImageRunnable reads index when it runs, not when it is posted. It reloads the
			// current URL without this listener, so that load's result does not feed back here.
			override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
				if (index < urls.size) {
					handler.post(RetryImageRunnable())
				}
				if (index < texts.size) {
					textView.text = texts[index]
				}
				return false
			}

			inner class NextImageRunnable(private val position: Int) : Runnable {
				override fun run() {
					// The new loader carries this listener, so its failure re-enters onLoadFailed
					// and moves further down the list. A null entry becomes an empty string.
					ImageLoader(context, urls[position]?: "", listener = this@FallbackListener).loadTransformed(view, transformation)
				}
			}

			inner class RetryImageRunnable : Runnable {
				override fun run() {
					ImageLoader(context, urls[index]?: "").loadTransformed(view, transformation)
				}
			}
		}
	}

	object TargetFactory {
		@JvmStatic
		fun <T : ImageView> createTarget(activity: AppCompatActivity, view: T, heightAnimated: Boolean, tint: Int): CustomViewTarget<T, Drawable> =
				ActivityDrawableTarget(activity, view, tint, heightAnimated)

		class ActivityDrawableTarget<T : ImageView>(private val activity: AppCompatActivity, private val imageView: T, private val tint: Int, private val heightAnimated: Boolean) : CustomViewTarget<T, Drawable>(imageView) {
			// Placeholders and error drawables go through applyDrawable without animation, which
			// gives the compact layout in ApplyDrawableRunnable. Only onResourceReady passes
			// animate = true.
			override fun onResourceCleared(placeholder: Drawable?) {
				placeholder?.let {
					applyDrawable(it)
				}
			}

			override fun onLoadFailed(errorDrawable: Drawable?) {
				errorDrawable?.let {
					applyDrawable(it)
				}
			}

			inner class ApplyDrawableRunnable(private val drawable: Drawable, private val animate: Boolean) : Runnable {
				override fun run() {
					imageView.setImageDrawable(drawable)
					// A tint of 0 means no colour filter is applied.
					if (tint != 0) {
						imageView.setColorFilter(tint)
					}
					if (!animate) {
						if (heightAnimated) {
							// With an actionBarSize of 56 px, this caps the height at 112 px and
							// pads 56 px above and below the image.
							imageView.maxHeight = activity.actionBarSize * 2
							imageView.setPadding(0, activity.actionBarSize, 0, activity.actionBarSize)
						}
					} else {
						if (heightAnimated) {
							// HeightAnimation receives twice the action bar size and the
							// drawable's intrinsic height. The max height, padding and CENTER_CROP
							// below are set whether or not heightAnimated is true.
							imageView.startAnimation(HeightAnimation(imageView, (activity.actionBarSize * 2).toFloat(), drawable.intrinsicHeight.toFloat()))
						}
						imageView.maxHeight = activity.resources.getDimensionPixelSize(R.dimen.collapsing_toolbar_imaged_height)
						imageView.setPadding(0, 0, 0, 0)
						imageView.scaleType = ImageView.ScaleType.CENTER_CROP
					}
				}
			}

			fun applyDrawable(drawable: Drawable, animate: Boolean = false) {
				// runOnUiThread runs the runnable at once when already on the UI thread and posts
				// it otherwise, so on the UI thread the drawable is set before the postponed enter
				// transition starts.
				activity.runOnUiThread(ApplyDrawableRunnable(drawable, animate))
				activity.startPostponedEnterTransition()
			}

			override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
				// Drawable.current gives the drawable now shown by a state-based container, or the
				// drawable itself for a plain one.
				applyDrawable(resource.current, true)
			}

		}
	}

	// A failed https URL is not retried over http: the view keeps the bordered resId thumbnail
	inner class HttpsFallbackListener(private val view: ImageView, private val resId: Int, private val borderSizeInPx: Int, private val color: Int) : RequestListener<Drawable> {
		/**
		 * Both callbacks return false, so Glide's own target handling, including the error
		 * drawable, still runs. The constructor fields are not read here.
		 */
		override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
			return false
		}

		override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
	}
}
