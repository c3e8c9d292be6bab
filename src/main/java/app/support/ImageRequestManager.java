/*
 * Replaces Glide's RequestManager so that every builder it hands out is a TypedRequestBuilder and
 * every options object it stores is a RequestOptionsBuilder. The as() override is the one place
 * builders are made. asBitmap, asDrawable and each load overload reach it through the superclass
 * and then cast down. Each load overload starts from asDrawable and sets the model on that
 * builder, so string, Uri, File and resource models all decode to Drawable.
 */
package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageRequestManager extends RequestManager {

  /**
   * All four arguments go straight to RequestManager, and this class adds no state of its own.
   */
  public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  @CheckResult
  public <ResourceType> RequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every typed request starts from this builder; asBitmap, asDrawable and the model loaders all
    // cast what comes back through here.
    return new TypedRequestBuilder<>(glide, this, resourceClass, context);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<Bitmap> asBitmap() {
    // Bitmap requests take the options held in DECODE_TYPE_BITMAP (applied by super.asBitmap on
    // as(Bitmap.class)) before the caller adds any.
    return (TypedRequestBuilder<Bitmap>) super.asBitmap();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<Drawable> asDrawable() {
    // The cast holds only while super.asDrawable builds its builder through the overridden as()
    // above.
    return (TypedRequestBuilder<Drawable>) super.asDrawable();
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<Drawable> load(@Nullable Uri uri) {
    // The value of load(uri) is dropped because TypedRequestBuilder.load(Uri) returns the same
    // builder, so requestBuilder already holds the Uri.
    RequestBuilder<Drawable> requestBuilder = asDrawable();
    requestBuilder.load(uri);
    return (TypedRequestBuilder) requestBuilder;
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<Drawable> load(@Nullable File file) {
    RequestBuilder<Drawable> requestBuilder;
    // Sets model and isModelSet on the builder through TypedRequestBuilder.load(File).
    RequestBuilder<Drawable> drawableRequestBuilder = requestBuilder = asDrawable();
    TypedRequestBuilder<Drawable> builder = (TypedRequestBuilder<Drawable>) requestBuilder;
    builder.load(file);
    return (TypedRequestBuilder<Drawable>) drawableRequestBuilder;
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
    // Here the returned builder is used, because TypedRequestBuilder.load(Integer) returns what
    // the superclass returns, which need not be the same instance.
    return (TypedRequestBuilder<Drawable>) asDrawable().load(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestBuilder<Drawable> load(@Nullable String string) {
    RequestBuilder<Drawable> requestBuilder = asDrawable();
    requestBuilder.load(string);
    return (TypedRequestBuilder<Drawable>) requestBuilder;
  }

  @Override
  public void setRequestOptions(@NonNull RequestOptions options) {
    // A plain RequestOptions is copied into a fresh RequestOptionsBuilder through apply, so both
    // branches hand the superclass an instance of that class.
    if (options instanceof RequestOptionsBuilder) {
      super.setRequestOptions(options);
    } else {
      super.setRequestOptions(new RequestOptionsBuilder().apply(options));
    }
  }
}
