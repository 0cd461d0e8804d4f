package mobi.renrodor.locker.Interface;

import android.view.View;

/**
 * This is a simple interface for view producer
 * When a view producer implement this interface,
 * its produce method should be invoked only once to create the view.
 *
 * And its view should belongs to no parent.
 */
public interface IViewProducer {
    /**
     * Adding a view that already has a parent to another ViewGroup throws IllegalStateException.
     */
    View produceView();
}
