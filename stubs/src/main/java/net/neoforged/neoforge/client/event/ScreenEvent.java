// Stand-in for NeoForge's ScreenEvent family (posted by the stand-in client's screens).
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() { return screen; }

    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) {
            super(screen);
        }
    }

    public abstract static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, Consumer<GuiEventListener> add) {
            super(screen);
            this.add = add;
        }

        public void addListener(GuiEventListener listener) { add.accept(listener); }

        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> add) {
                super(screen, add);
            }
        }
    }

    public abstract static class MouseInput extends ScreenEvent implements ICancellableEvent {
        private final MouseButtonEvent mouseButtonEvent;

        protected MouseInput(Screen screen, MouseButtonEvent mouseButtonEvent) {
            super(screen);
            this.mouseButtonEvent = mouseButtonEvent;
        }

        public MouseButtonEvent getMouseButtonEvent() { return mouseButtonEvent; }

        public int getButton() { return mouseButtonEvent.button(); }

        @Override
        public void setCanceled(boolean canceled) { setCanceledState(canceled); }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        protected MouseButtonPressed(Screen screen, MouseButtonEvent event) {
            super(screen, event);
        }

        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen, MouseButtonEvent event) {
                super(screen, event);
            }
        }
    }

    public abstract static class MouseButtonReleased extends MouseInput {
        protected MouseButtonReleased(Screen screen, MouseButtonEvent event) {
            super(screen, event);
        }

        public static class Pre extends MouseButtonReleased {
            public Pre(Screen screen, MouseButtonEvent event) {
                super(screen, event);
            }
        }
    }

    public abstract static class MouseDragged extends MouseInput {
        private final double dragX;
        private final double dragY;

        protected MouseDragged(Screen screen, MouseButtonEvent event, double dragX, double dragY) {
            super(screen, event);
            this.dragX = dragX;
            this.dragY = dragY;
        }

        public int getMouseButton() { return getButton(); }

        public double getDragX() { return dragX; }

        public double getDragY() { return dragY; }

        public static class Pre extends MouseDragged {
            public Pre(Screen screen, MouseButtonEvent event, double dragX, double dragY) {
                super(screen, event, dragX, dragY);
            }
        }
    }
}
