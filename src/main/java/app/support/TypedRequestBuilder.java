package app.support;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import d.d.a.c;
import d.d.a.q.b;
import d.d.a.u.a;
import d.d.a.u.d_2;

import java.io.File;

/**
 * Request builder whose overrides narrow returns to this type; every cast assumes super hands back
 * this instance or a copy of this class.
 */
@SuppressWarnings("ALL")
public class TypedRequestBuilder<TranscodeType> extends d.d.a.k<TranscodeType> implements Cloneable {

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder(@NonNull c glide, @NonNull d.d.a.l requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<TranscodeType> Y(@Nullable Object model) {
    // Stores the model in L and flags it with P, returning this builder itself rather than a copy.
    L = model;
    P = true;
    return this;
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<TranscodeType> Z(@Nullable String string) {
    L = string;
    P = true;
    return this;
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<TranscodeType> b0(float sizeMultiplier) {
    // Parent result is dropped; this instance is returned, so the multiplier must land on this
    // object.
    super.b0(sizeMultiplier);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public d.d.a.k<TranscodeType> U(@Nullable Uri uri) {
    // Same model path as Y: L holds the Uri and P marks that a model was given, even when the Uri
    // is null.
    L = uri;
    P = true;
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public d.d.a.k<TranscodeType> V(@Nullable File file) {
    // File models take the same L and P path as Uri and String.
    L = file;
    P = true;
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public d.d.a.k<TranscodeType> W(@DrawableRes @Nullable @RawRes Integer resourceId) {
    return (TypedRequestBuilder<TranscodeType>) super.W(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public d.d.a.k<TranscodeType> L(@Nullable d_2 requestListener) {
    super.L(requestListener);
    return this;
  }

  @Override
  @NonNull
  @CheckResult
  public d.d.a.k<TranscodeType> M_2(@NonNull a requestOptions) {
    return (TypedRequestBuilder<TranscodeType>) super.M_2(requestOptions);
  }

  @NonNull
  @Override
  @CheckResult
  public d.d.a.k<TranscodeType> T(@Nullable d_2 requestListener) {
    // Clears M before adding the listener, so the listener passed here ends up as the only one.
    M = null;
    super.L(requestListener);
    return this;
  }

  @Override
  @CheckResult
  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> clone() {
    return (TypedRequestBuilder<TranscodeType>) super.clone();
  }

  @NonNull
  @Override
  @CheckResult
  public a C(@NonNull d.d.a.q.n key, @NonNull Object value) {
    return (TypedRequestBuilder<TranscodeType>) super.C(key, value);
  }

  @NonNull
  @Override
  @CheckResult
  public a D(@NonNull d.d.a.q.m signature) {
    return (TypedRequestBuilder<TranscodeType>) super.D(signature);
  }

  @NonNull
  @Override
  @CheckResult
  public a E(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (TypedRequestBuilder<TranscodeType>) super.E(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public a F(boolean isCacheable) {
    return (TypedRequestBuilder<TranscodeType>) super.F(isCacheable);
  }

  @NonNull
  @SuppressWarnings({"CheckResult", "unchecked"})
  @Override
  @CheckResult
  public a G(@NonNull d.d.a.q.s transformation) {
    return (TypedRequestBuilder<TranscodeType>) H(transformation, true);
  }

  @NonNull
  @Override
  @CheckResult
  public a K(boolean isTransformationAllowed) {
    return (TypedRequestBuilder<TranscodeType>) super.K(isTransformationAllowed);
  }

  @NonNull
  @Override
  @CheckResult
  public a b(@NonNull a<?> other) {
    // Merges other through M_2 rather than super.b, so b and M_2 share one merge path.
    return (TypedRequestBuilder<TranscodeType>) super.M_2(other);
  }

  @NonNull
  @Override
  @CheckResult
  public a d() {
    return (TypedRequestBuilder<TranscodeType>) super.d();
  }

  @NonNull
  @Override
  @CheckResult
  public a e() {
    return (TypedRequestBuilder<TranscodeType>) super.e();
  }

  @NonNull
  @Override
  @CheckResult
  public a g() {
    return (TypedRequestBuilder<TranscodeType>) super.g();
  }

  @Override
  @CheckResult
  public a i_3() {
    // Delegates to clone so the copy keeps the TypedRequestBuilder type.
    return clone();
  }

  @NonNull
  @Override
  @CheckResult
  public a j(@NonNull Class<?> cls) {
    return (TypedRequestBuilder<TranscodeType>) super.j(cls);
  }

  @NonNull
  @Override
  @CheckResult
  public a k(@NonNull d.d.a.q.u.k diskCacheStrategy) {
    return (TypedRequestBuilder<TranscodeType>) super.k(diskCacheStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public a l() {
    return (TypedRequestBuilder<TranscodeType>) super.l();
  }

  @NonNull
  @Override
  @CheckResult
  public a m(@NonNull d.d.a.q.w.d.m downsampleStrategy) {
    return (TypedRequestBuilder<TranscodeType>) super.m(downsampleStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public a n(@DrawableRes int resourceId) {
    return (TypedRequestBuilder<TranscodeType>) super.n(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public a o() {
    return (TypedRequestBuilder<TranscodeType>) super.o();
  }

  @NonNull
  @Override
  @CheckResult
  public a p(@NonNull b strategy) {
    return (TypedRequestBuilder<TranscodeType>) super.p(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public a s() {
    return (TypedRequestBuilder<TranscodeType>) super.s();
  }

  @NonNull
  @Override
  @CheckResult
  public a t() {
    return (TypedRequestBuilder<TranscodeType>) super.t();
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings({"CheckResult", "unchecked"})
  public a u() {
    return (TypedRequestBuilder<TranscodeType>) super.u();
  }

  @NonNull
  @Override
  @CheckResult
  public a w(int width, int height) {
    return (TypedRequestBuilder<TranscodeType>) super.w(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public a x(@DrawableRes int resourceId) {
    return (TypedRequestBuilder<TranscodeType>) super.x(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public a z(@NonNull d.d.a.h priority) {
    return (TypedRequestBuilder<TranscodeType>) super.z(priority);
  }

}
