/*
 * Base for push-style subjects. Observers are held in a list that is swapped for a fresh copy on
 * each subscribe or unsubscribe, and emit delivers a value to every current observer. Subclasses
 * decide through onSubscribe what a new observer receives at once. dispose ends the subject for
 * good: later emits throw IllegalStateException, and later subscribers are completed right away.
 */
package app.subject;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSubject<T> implements Observable<T>, Disposable {

    public List<Observer<T>> observers;
    public boolean terminated, disposed;

    public BaseSubject () {
        this.observers = new ArrayList<>();
    }

    public void emit (final T value) {
        Preconditions.checkState(!this.terminated && !this.disposed);
        for (final Observer<T> observer : this.observers) {
            observer.onNext(value);
        }
    }

    public Disposable subscribe (final Observer<T> observer) {
        // the list is replaced by a modified copy instead of being changed in place
        final List<Observer<T>> subscribers = Lists.newArrayList(this.observers);
        subscribers.add(observer);
        this.observers = subscribers;
        this.onSubscribe(observer);
        // A subscriber arriving after dispose still gets onSubscribe first, then onComplete.
        if (this.disposed || this.terminated) {
            observer.onComplete();
        }
        return new Disposable() {
            @Override
            public void dispose () {
                // Same copy-and-swap as subscribe. remove drops the first entry equal to this
                // observer.
                final List<Observer<T>> remaining = Lists.newArrayList(observers);
                remaining.remove(observer);
                observers = remaining;
            }
        };
    }

    public abstract void onSubscribe (final Observer<T> observer);

    @Override
    public void dispose () {
        // A second dispose returns early, so repeated calls are harmless.
        if (this.disposed) {
            return;
        }
        Preconditions.checkState(!this.terminated);
        this.terminated = true;
        this.disposed = true;
        this.observers.clear();
    }
}
