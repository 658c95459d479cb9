// Stand-in for DataFixerUpper's MapEncoder: writes fields into a map.
package com.mojang.serialization;

import java.util.Map;

public interface MapEncoder<A> {
    <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into);
}
