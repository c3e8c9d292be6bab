/*
 * Callbacks for the loading indicator and for page moves: close, back, next and reset.
 */
package app.listeners

interface PageNavigationListener {
  fun showLoading()
  fun hideLoading()
  fun onClose2()
  fun onBack()
  fun onNext2()
  fun onReset()
}
