package app.support;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import d.d.a.q.b;
import d.d.a.u.a;
import d.d.a.u.e;

/**
 * Options subclass whose overrides only narrow the return to this type, so chained calls keep a
 * RequestOptionsBuilder instead of the base options type.
 */
public final class RequestOptionsBuilder extends e implements Cloneable {

  @NonNull
  @Override
  @CheckResult
  public a C(@NonNull d.d.a.q.n key, @NonNull Object value) {
    // Each override returns what super returns cast to this class; this holds only while super
    // returns this instance or a copy of this class.
    return (RequestOptionsBuilder) super.C(key, value);
  }

  @NonNull
  @Override
  @CheckResult
  public a D(@NonNull d.d.a.q.m signature) {
    return (RequestOptionsBuilder) super.D(signature);
  }

  @NonNull
  @Override
  @CheckResult
  public a E(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (RequestOptionsBuilder) super.E(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public a F(boolean isCacheable) {
    return (RequestOptionsBuilder) super.F(isCacheable);
  }

  @NonNull
  @Override
  @CheckResult
  public a G(@NonNull d.d.a.q.s transformation) {
    // Goes to H with true instead of super.G, so the given transformation is applied through H's
    // path with that flag set.
    return (RequestOptionsBuilder) H(transformation, true);
  }

  @NonNull
  @Override
  @CheckResult
  public a K(boolean isTransformationAllowed) {
    return (RequestOptionsBuilder) super.K(isTransformationAllowed);
  }

  @NonNull
  @Override
  @CheckResult
  public RequestOptionsBuilder b(@NonNull a<?> other) {
    return (RequestOptionsBuilder) super.b(other);
  }

  @NonNull
  @Override
  public a c() {
    // Has no @CheckResult, unlike its neighbours, so callers may ignore the returned value.
    return (RequestOptionsBuilder) super.c();
  }

  @Override
  @CheckResult
  public Object clone() {
    // Routes clone through i_3, so both copy paths give the same result and it is still cast to
    // this class.
    return (RequestOptionsBuilder) super.i_3();
  }

  @NonNull
  @Override
  @CheckResult
  public a d() {
    return (RequestOptionsBuilder) super.d();
  }

  @NonNull
  @Override
  @CheckResult
  public a e() {
    return (RequestOptionsBuilder) super.e();
  }

  @NonNull
  @Override
  @CheckResult
  public a g() {
    return (RequestOptionsBuilder) super.g();
  }

  @Override
  @CheckResult
  public a i_3() {
    return (RequestOptionsBuilder) super.i_3();
  }

  @NonNull
  @Override
  @CheckResult
  public a j(@NonNull Class<?> cls) {
    return (RequestOptionsBuilder) super.j(cls);
  }

  @NonNull
  @Override
  @CheckResult
  public a k(@NonNull d.d.a.q.u.k diskCacheStrategy) {
    return (RequestOptionsBuilder) super.k(diskCacheStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public a l() {
    return (RequestOptionsBuilder) super.l();
  }

  @NonNull
  @Override
  @CheckResult
  public a m(@NonNull d.d.a.q.w.d.m downsampleStrategy) {
    return (RequestOptionsBuilder) super.m(downsampleStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public a n(@DrawableRes int resourceId) {
    return (RequestOptionsBuilder) super.n(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public a o() {
    return (RequestOptionsBuilder) super.o();
  }

  @NonNull
  @Override
  @CheckResult
  public a p(@NonNull b strategy) {
    return (RequestOptionsBuilder) super.p(strategy);
  }

  @NonNull
  @Override
  public a r() {
    // Sets y directly and returns this without calling super, so nothing the parent's r would do
    // runs here.
    y = true;
    return this;
  }

  @NonNull
  @Override
  @CheckResult
  public a s() {
    return (RequestOptionsBuilder) super.s();
  }

  @NonNull
  @Override
  @CheckResult
  public a t() {
    return (RequestOptionsBuilder) super.t();
  }

  @NonNull
  @Override
  @CheckResult
  public a u() {
    return (RequestOptionsBuilder) super.u();
  }

  @NonNull
  @Override
  @CheckResult
  public a w(int width, int height) {
    return (RequestOptionsBuilder) super.w(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public a x(@DrawableRes int resourceId) {
    return (RequestOptionsBuilder) super.x(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public a z(@NonNull d.d.a.h priority) {
    return (RequestOptionsBuilder) super.z(priority);
  }

}
