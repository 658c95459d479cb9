// Stand-in for DataFixerUpper's MapDecoder: reads fields from a map.
package com.mojang.serialization;

import java.util.Map;

public interface MapDecoder<A> {
    <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);
}
