/*
 * Glide RequestBuilder subclass that ImageRequestManager.as() creates for every typed request.
 * Model and listener setters call the superclass and return this builder. Option setters,
 * load(Integer) and clone return the superclass result cast back, which is this builder or a copy
 * of it. A caller who keeps chaining therefore stays on this type, but must take the returned
 * value from the option setters rather than reuse the original reference.
 */
package app.support;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

@SuppressWarnings("ALL")
public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    // Arguments pass unchanged to RequestBuilder, which keeps the transcode class as the result
    // type.
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> load(@Nullable Object model) {
    // Stores the model through super.load (model and isModelSet), returning this builder itself
    // rather than a copy.
    super.load(model);
    return this;
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> load(@Nullable String string) {
    // String models take the same path, where the result of super.load is dropped and this builder
    // is returned.
    super.load(string);
    return this;
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
    // Adds a thumbnail request loaded at this fraction of the full size, for example 0.25 for a
    // quarter, and leaves the main request unchanged.
    super.thumbnail(sizeMultiplier);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder<TranscodeType> load(@Nullable Uri uri) {
    // Same model path as load(Object): model holds the Uri and isModelSet marks that a model was
    // given, even when the Uri is null.
    super.load(uri);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder<TranscodeType> load(@Nullable File file) {
    // File models take the same model and isModelSet path as Uri and String.
    super.load(file);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
    // Unlike the other load overloads, this returns the superclass result, which may not be this
    // instance, so callers must use the returned builder, as ImageRequestManager.load(Integer)
    // does.
    return (TypedRequestBuilder<TranscodeType>) super.load(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public RequestBuilder<TranscodeType> addListener(@Nullable RequestListener requestListener) {
    // Appends to the listeners already added, whereas listener() replaces them.
    super.addListener(requestListener);
    return this;
  }

  @Override
  @NonNull
  @CheckResult
  public RequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
    // Merges the given options into this request's options and returns the superclass result,
    // which is this builder or its clone.
    return (TypedRequestBuilder<TranscodeType>) super.apply(requestOptions);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> listener(@Nullable RequestListener requestListener) {
    // super.listener clears requestListeners before adding the listener, so the listener passed
    // here ends up as the only one.
    super.listener(requestListener);
    return this;
  }

  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> clone() {
    // The superclass clone keeps the runtime class, so the cast to this type holds.
    return (TypedRequestBuilder<TranscodeType>) super.clone();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> set(@NonNull Option key, @NonNull Object value) {
    // Sets one decoder option on this request, and the option setters below follow the same
    // call-and-cast pattern.
    return (TypedRequestBuilder<TranscodeType>) super.set(key, value);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> signature(@NonNull Key signature) {
    return (TypedRequestBuilder<TranscodeType>) super.signature(signature);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // Scales this request's own size, unlike thumbnail(float), which adds a second request.
    return (TypedRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> skipMemoryCache(boolean isCacheable) {
    // The flag goes in as Glide's skip setting, so true bypasses the memory cache.
    return (TypedRequestBuilder<TranscodeType>) super.skipMemoryCache(isCacheable);
  }

  @NonNull
  @SuppressWarnings({"CheckResult", "unchecked"})
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> transform(@NonNull Transformation transformation) {
    // As in RequestOptionsBuilder.transform, this goes through the required-transformation path.
    return (TypedRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationAllowed) {
    return (TypedRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationAllowed);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> centerCrop() {
    return (TypedRequestBuilder<TranscodeType>) super.centerCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> centerInside() {
    return (TypedRequestBuilder<TranscodeType>) super.centerInside();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> circleCrop() {
    return (TypedRequestBuilder<TranscodeType>) super.circleCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> decode(@NonNull Class<?> cls) {
    // Sets the class the resource is decoded into before it is transcoded to TranscodeType.
    return (TypedRequestBuilder<TranscodeType>) super.decode(cls);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    // Chooses which of the source and transformed data go to the disk cache.
    return (TypedRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> dontAnimate() {
    return (TypedRequestBuilder<TranscodeType>) super.dontAnimate();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    return (TypedRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
    // Shows this drawable resource when the load fails.
    return (TypedRequestBuilder<TranscodeType>) super.error(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> fitCenter() {
    return (TypedRequestBuilder<TranscodeType>) super.fitCenter();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> format(@NonNull DecodeFormat strategy) {
    return (TypedRequestBuilder<TranscodeType>) super.format(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> optionalCenterCrop() {
    // Optional transforms are skipped for resource types they do not cover, instead of being
    // required.
    return (TypedRequestBuilder<TranscodeType>) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> optionalCenterInside() {
    return (TypedRequestBuilder<TranscodeType>) super.optionalCenterInside();
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings({"CheckResult", "unchecked"})
  public RequestBuilder<TranscodeType> optionalCircleCrop() {
    return (TypedRequestBuilder<TranscodeType>) super.optionalCircleCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> override(int width, int height) {
    // Loads at this pixel width and height rather than at the target's measured size.
    return (TypedRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
    // Drawable resource shown while the load is in progress.
    return (TypedRequestBuilder<TranscodeType>) super.placeholder(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
    // Orders this load against other pending loads.
    return (TypedRequestBuilder<TranscodeType>) super.priority(priority);
  }

}
