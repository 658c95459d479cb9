// Stand-in for DataFixerUpper's Encoder.
package com.mojang.serialization;

public interface Encoder<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
