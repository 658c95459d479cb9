// Stand-in for Minecraft's numeric tags (int, long, byte, double ... in one).
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // Compares as doubles; Minecraft's int and double tags are never equal to each other.
        return other instanceof NumericTag numeric && Double.compare(value.doubleValue(), numeric.value.doubleValue()) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value.doubleValue());
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
