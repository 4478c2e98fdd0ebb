/*
 * Toast subclass that, on API level 25 only, uses reflection to wrap the toast's internal show
 * runnable, or failing that its internal handler, so exceptions thrown while showing are printed
 * instead of propagating. Two helpers read and write private fields by name anywhere in an
 * object's class chain. show installs the wrappers and then always calls the normal Toast.show.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Toast that on API 25 wraps the hidden show runnable, or else the hidden
 * handler, so that exceptions thrown there are caught and logged.
 */
public final class ToastFixer extends Toast {

    public ToastFixer(Context context) {
        super(context);
    }

    /**
     * Searches the runtime class and its superclasses, stopping before Object, for the first
     * declared field with this name; returns null when no field is found, when access fails, and
     * when the field holds null.
     */
    private static Object getHiddenField(Object instance, String fieldName) {
        Field field = null;
        Class clazz = instance.getClass();
        while (clazz != Object.class) {
            try {
                field = clazz.getDeclaredField(fieldName);
                break;
            } catch (NoSuchFieldException e) {
            }
            clazz = clazz.getSuperclass();
        }
        if (field != null) {
            try {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field.get(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean setHiddenField(Object instance, String fieldName, Object value) {
        Field field = null;
        Class clazz = instance.getClass();
        while (clazz != Object.class) {
            try {
                field = clazz.getDeclaredField(fieldName);
                break;
            } catch (NoSuchFieldException e) {
            }
            clazz = clazz.getSuperclass();
        }
        if (field != null) {
            try {
                // Clears the FINAL bit through the Field object's own accessFlags field so set
                // accepts a final field; if that field does not exist the exception is caught and
                // false is returned.
                if (Modifier.isFinal(field.getModifiers())) {
                    Field modifiersField = Field.class.getDeclaredField("accessFlags");
                    modifiersField.setAccessible(true);
                    modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                }
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                field.set(instance, value);
                // true only after the value was written; every failure path returns false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public final void show() {
        if (Build.VERSION.SDK_INT == 25) {
            try {
                // get mTN
                Object mTN = getHiddenField(this, "mTN");
                // mShow is replaced first; mHandler is used only when mShow is missing, not a
                // Runnable, or could not be replaced.
                if (mTN != null) {
                    // get mShow
                    Object mShow = getHiddenField(mTN, "mShow");
                    // set mShow, else fall back to mHandler
                    if (mShow == null || !(mShow instanceof Runnable)
                            || !setHiddenField(mTN, "mShow", new SafeRunnable((Runnable) mShow))) {
                        // get mHandler
                        Object mHandler = getHiddenField(mTN, "mHandler");
                        if (mHandler != null && mHandler instanceof Handler) {
                            // set mHandler's mCallback
                            setHiddenField(mHandler, "mCallback", new SafeHandlerCallback((Handler) mHandler));
                        }
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Runs whether or not the wrapping worked, since any Throwable above is caught.
        super.show();
    }

    private final class SafeRunnable implements Runnable {

        private final Runnable runnable;

        public SafeRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public final void run() {
            try {
                runnable.run();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private final class SafeHandlerCallback implements Handler.Callback {

        private final Handler handler;

        public SafeHandlerCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public final boolean handleMessage(Message msg) {
            try {
                handler.handleMessage(msg);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Returning true tells Handler the message is handled, so it does not call
            // handleMessage again after this callback already has.
            return true;
        }
    }

}
