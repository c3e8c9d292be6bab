/*
 * Loads stored project-type tags and turns them into suggestion adapters for the project form.
 * Invoking builds a Single from LocalTagSubscription and has TagAdapterMapper map the tag list to
 * per-field adapters off the main thread. On the main thread, AdapterSetter then attaches them to
 * editTexts, and SilentErrorReporter reports any failure through tagsListener.
 */
package app.support

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.EditText
import app.configuration.accessory.LocalTagSubscription
import app.data.db.DataLayer
import app.support.ProjectFormFields.InputField
import com.talrerel.quadenix.android.interfaces.activity.ActivityCallbacks
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class LocalTagsLoader(
    val context: Context,
    val project: Project?,
    val editTexts: Map<InputField, EditText>,
    val tagsListener: ActivityCallbacks
) : Function0<Disposable> {

  /**
   * Requires DataLayer.instance to be set; the returned Disposable lets the caller cancel the
   * load.
   */
  override fun invoke(): Disposable =
      Single.create(
              LocalTagSubscription(
                  DataLayer.instance!!.tags(),
                  Taggable.TaggableType.PROJECT))
          .subscribeOn(Schedulers.computation())
          .map<Map<InputField, ArrayAdapter<String>>>(TagAdapterMapper(this))
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(AdapterSetter(this), SilentErrorReporter(this))
}
