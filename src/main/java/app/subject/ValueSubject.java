/*
 * Subject that remembers its latest value and replays it to each new subscriber once a value has
 * been set.
 */
package app.subject;

public class ValueSubject<T> extends BaseSubject<T> {

    public T value;
    public boolean hasValue = false;

    public ValueSubject () {
        this.value = null;
    }

    /**
     * hasValue is set even for a null argument, so a null passed here is still replayed.
     */
    public ValueSubject (T value) {
        this.hasValue = true;
        this.value = value;
    }


    @Override
    public void onSubscribe (final Observer<T> observer) {
        if (hasValue) {
            observer.onNext(this.value);
        }
    }

    public void setValue (T value) {
        this.value = value;
        this.hasValue = true;
        this.emit(this.value);
    }

    @Override
    public void dispose () {
        super.dispose();
        // Clearing both fields stops replay, so later subscribers get only onComplete.
        this.value = null;
        this.hasValue = false;
    }
}
