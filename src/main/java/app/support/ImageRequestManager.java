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

import d.d.a.u.e;

import java.io.File;

/**
 * Request manager that gives out TypedRequestBuilder instances, so typed casts on its results
 * hold.
 */
public class ImageRequestManager extends d.d.a.l {

  public ImageRequestManager(@NonNull d.d.a.c glide, @NonNull d.d.a.r.h lifecycle, @NonNull d.d.a.r.m treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  @CheckResult
  public <ResourceType> d.d.a.k<ResourceType> k(@NonNull Class<ResourceType> resourceClass) {
    // Every typed request starts from this builder; l, m and the model loaders all cast what comes
    // back through here.
    return new TypedRequestBuilder<>(a, this, resourceClass, b);
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<Bitmap> l() {
    // Bitmap requests take the options held in q before the caller adds any.
    return (TypedRequestBuilder<Bitmap>) k(Bitmap.class).M_2(q);
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<Drawable> m() {
    return (TypedRequestBuilder<Drawable>) super.m();
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<Drawable> o(@Nullable Uri uri) {
    d.d.a.k<Drawable> requestBuilder = m();
    requestBuilder.U(uri);
    return (TypedRequestBuilder) requestBuilder;
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<Drawable> p(@Nullable File file) {
    d.d.a.k<Drawable> requestBuilder;
    // Sets L and P on the builder directly, as TypedRequestBuilder.V does, without calling V.
    d.d.a.k<Drawable> drawableRequestBuilder = requestBuilder = m();
    TypedRequestBuilder<Drawable> builder = (TypedRequestBuilder<Drawable>) requestBuilder;
    builder.L = file;
    builder.P = true;
    return (TypedRequestBuilder<Drawable>) drawableRequestBuilder;
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<Drawable> q(@DrawableRes @Nullable @RawRes Integer resourceId) {
    return (TypedRequestBuilder<Drawable>) m().W(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<Drawable> r(@Nullable String string) {
    d.d.a.k<Drawable> requestBuilder = m();
    requestBuilder.Z(string);
    return (TypedRequestBuilder<Drawable>) requestBuilder;
  }

  @Override
  public void u(@NonNull e options) {
    if (options instanceof RequestOptionsBuilder) {
      super.u(options);
    } else {
      // Options that are not a RequestOptionsBuilder are merged into a new one first, so the
      // stored options are always of that class.
      super.u(new RequestOptionsBuilder().b(options));
    }
  }
}
