/*
 * Ordered map from Option to value, used as a Key. updateDigest walks it by index and lets each
 * option write its stored value into the digest, while get falls back to the option's default when
 * the map has no entry.
 */
package common.imageoption;

import java.security.MessageDigest;

import maps.ValuesMap;

public final class Options implements Key {
    private final ValuesMap<Option<?>, Object> values = new ValuesMap<>();


    @Override
    public void updateDigest(MessageDigest md) {
        for (int i = 0; i < values.size(); i++) {
            Option option = values.i(i);

            Object value = values.m(i);
            option.update(value, md);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Option<T> option) {
        // containsKey separates an explicit null from absence: after put(opt, null), get(opt)
        // returns null, not opt's default.
        return values.containsKey(option) ? (T) values.getOrDefault(option, null) : option.getValue();
    }

    public void putAll(Options options) {
        values.j(options.values);
    }

    @SuppressWarnings("unchecked")
    public void put(Option itemOption, Object value) {
        values.put(itemOption, value);
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
