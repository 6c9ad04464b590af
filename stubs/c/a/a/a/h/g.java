// Stand-in for the Play services task (com.google.android.gms.tasks.Task), under the name the app
// uses: a result or a failure, handed to the listeners on the main thread. Every task here is done
// when it is made.
package c.a.a.a.h;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class g<T> {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception failure;

    /** A task that is already done, with its result or its failure. */
    public g(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    private g<T> whenDone(final Activity activity, final Runnable listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // Play services drops activity-bound listeners at onStop; this stub only skips
                // them once the activity is destroyed.
                if (activity == null || !activity.isDestroyed()) {
                    listener.run();
                }
            }
        });
        return this;
    }

    public g<T> a(Activity activity, final c_2<T> listener) {
        return whenDone(activity, new Runnable() {
            @Override
            public void run() {
                listener.a(g.this);
            }
        });
    }

    public g<T> a(Activity activity, final e<T> listener) {
        return whenDone(activity, new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.a(result);
                }
            }
        });
    }

    public g<T> a(c_2<T> listener) {
        return a(null, listener);
    }

    public <X extends Throwable> T a(Class<X> failureType) throws X {
        if (failureType.isInstance(failure)) {
            throw failureType.cast(failure);
        }
        if (failure != null) {
            throw new RuntimeException(failure);
        }
        return result;
    }
}
