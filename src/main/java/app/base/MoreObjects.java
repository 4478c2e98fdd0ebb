/*
 * Builds strings such as "Name{a, b}": toStringHelper takes an object's simple class name,
 * addHolder appends values to a singly linked list in call order, and toString walks that list.
 */
package app.base;

import app.common.ToStringValue;

import java.util.Arrays;

public final class MoreObjects {
    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object.getClass().getSimpleName());
    }

    public static final class ToStringHelper {
        /**
         * Empty sentinel node: values start at head.next, so appending never needs a null check.
         */
        private final ValueHolder head;
        private ValueHolder tail;
        private final String className;

        private static class ValueHolder {
            Object value;
            ValueHolder next;
        }

        ToStringHelper(String string) {
            head = new ValueHolder();
            tail = head;
            className = string;
        }

        public final void addHolder(ToStringValue value) {
            ValueHolder valueHolder = new ValueHolder();
            tail.next = valueHolder;
            tail = valueHolder;
            valueHolder.value = value;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder(32);
            builder.append(className);
            builder.append('{');
            String separator = "";
            for (ValueHolder current = head.next; current != null; current = current.next) {
                Object value = current.value;
                builder.append(separator);
                // Wrapping the array and trimming the outer brackets gives its deep form: an int[]
                // {1, 2} prints as "[[1, 2]]", trimmed to "[1, 2]". Other values, null included,
                // go through append.
                if (value != null && value.getClass().isArray()) {
                    String deepToString = Arrays.deepToString(new Object[] {value});
                    builder.append(deepToString, 1, deepToString.length() - 1);
                } else {
                    builder.append(value);
                }
                separator = ", ";
            }
            builder.append('}');
            return builder.toString();
        }
    }
}
