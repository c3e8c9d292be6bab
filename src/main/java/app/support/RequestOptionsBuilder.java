/*
 * Subclass of Glide's RequestOptions whose overrides each call the superclass and cast the result
 * back, so a chain of option calls keeps this type. The casts hold because the superclass methods
 * return this instance, or a clone of it after autoClone, and clone keeps the runtime class.
 * ImageRequestManager wraps any other options in this class before storing them.
 */
package app.support;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class RequestOptionsBuilder extends RequestOptions implements Cloneable {

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder set(@NonNull Option key, @NonNull Object value) {
    // Stores value under key, replacing any value already set for the same key.
    return (RequestOptionsBuilder) super.set(key, value);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder signature(@NonNull Key signature) {
    return (RequestOptionsBuilder) super.signature(signature);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // Scales the loaded size by this factor. The annotation bounds it to 0 to 1, so 0.5 asks for
    // half the target width and height.
    return (RequestOptionsBuilder) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder skipMemoryCache(boolean isCacheable) {
    // The argument goes in as Glide's skip flag, so true keeps the result out of the memory cache.
    return (RequestOptionsBuilder) super.skipMemoryCache(isCacheable);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder transform(@NonNull Transformation transformation) {
    // super.transform goes to transform(transformation, true), so the given transformation is
    // applied through that path with that flag set.
    return (RequestOptionsBuilder) super.transform(transformation);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder useAnimationPool(boolean isTransformationAllowed) {
    return (RequestOptionsBuilder) super.useAnimationPool(isTransformationAllowed);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder apply(@NonNull BaseRequestOptions<?> other) {
    // Copies over the options that are set on other and leaves the rest of this instance as it is.
    return (RequestOptionsBuilder) super.apply(other);
  }

  @NonNull
  @Override
  public RequestOptionsBuilder autoClone() {
    // After this call the options are locked, and later option calls act on a clone instead of
    // changing this instance.
    return (RequestOptionsBuilder) super.autoClone();
  }

  @Override
  @CheckResult
  public RequestOptionsBuilder clone() {
    // One copy path, and the copy is still cast to this class.
    return (RequestOptionsBuilder) super.clone();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder centerCrop() {
    return (RequestOptionsBuilder) super.centerCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder centerInside() {
    return (RequestOptionsBuilder) super.centerInside();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder circleCrop() {
    // Crops the image to a circle and marks the transformation as required.
    return (RequestOptionsBuilder) super.circleCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder decode(@NonNull Class<?> cls) {
    // Sets the resource class to decode into.
    return (RequestOptionsBuilder) super.decode(cls);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (RequestOptionsBuilder) super.diskCacheStrategy(diskCacheStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder dontAnimate() {
    return (RequestOptionsBuilder) super.dontAnimate();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    return (RequestOptionsBuilder) super.downsample(downsampleStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder error(@DrawableRes int resourceId) {
    // Resource ID of the drawable shown when the load fails.
    return (RequestOptionsBuilder) super.error(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder fitCenter() {
    return (RequestOptionsBuilder) super.fitCenter();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder format(@NonNull DecodeFormat strategy) {
    return (RequestOptionsBuilder) super.format(strategy);
  }

  @NonNull
  @Override
  public RequestOptionsBuilder lock() {
    // super.lock only sets isLocked and returns this instance.
    return (RequestOptionsBuilder) super.lock();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder optionalCenterCrop() {
    // The optional variants apply only when the decoded resource type can take the transformation,
    // and they do not make the transformation required.
    return (RequestOptionsBuilder) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder optionalCenterInside() {
    return (RequestOptionsBuilder) super.optionalCenterInside();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder optionalCircleCrop() {
    return (RequestOptionsBuilder) super.optionalCircleCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder override(int width, int height) {
    // Width and height in pixels that the resource is loaded at, in place of the target's size.
    return (RequestOptionsBuilder) super.override(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder placeholder(@DrawableRes int resourceId) {
    return (RequestOptionsBuilder) super.placeholder(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder priority(@NonNull Priority priority) {
    // Priority orders this load against other loads queued at the same time.
    return (RequestOptionsBuilder) super.priority(priority);
  }

}
