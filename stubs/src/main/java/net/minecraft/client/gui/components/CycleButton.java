// Stand-in for Minecraft's CycleButton.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component label;
    private final List<T> values;
    private final java.util.function.Function<T, Component> names;
    private final OnValueChange<T> onValueChange;
    private int index;

    protected CycleButton(int x, int y, int width, int height, Component label, List<T> values,
            java.util.function.Function<T, Component> names, T initial, OnValueChange<T> onValueChange) {
        super(x, y, width, height, label);
        this.label = label;
        this.values = values;
        this.names = names;
        this.onValueChange = onValueChange;
        this.index = Math.max(0, values.indexOf(initial));
        updateMessage();
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        // The labels are literal ON/OFF text, not Minecraft's translated option names.
        return new Builder<>(List.of(true, false), v -> Component.literal(v ? "ON" : "OFF"), initial);
    }

    public T getValue() { return values.get(index); }

    /**
     * A value not in the list selects the first value here; Minecraft keeps the given value.
     */
    public void setValue(T value) {
        index = Math.max(0, values.indexOf(value));
        updateMessage();
    }

    private void updateMessage() {
        setMessage(Component.literal(label.getString() + ": " + names.apply(getValue()).getString()));
    }

    @Override
    public void onPress() {
        // Always steps forward, wrapping to the first value; in Minecraft, holding Shift steps
        // back.
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    public static class Builder<T> {
        private final List<T> values;
        private final java.util.function.Function<T, Component> names;
        private final T initial;

        public Builder(List<T> values, java.util.function.Function<T, Component> names, T initial) {
            this.values = values;
            this.names = names;
            this.initial = initial;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, label, values, names, initial, onValueChange);
        }
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }
}
