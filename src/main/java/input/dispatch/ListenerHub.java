/*
 * Abstract base that only holds a public collection of Listener callbacks.
 */
package input.dispatch;

import engine.collections.InnerArray;
import java.util.Collection;

public abstract class ListenerHub {

    public final Collection<Listener> listeners = new InnerArray<Listener>(16);

}
