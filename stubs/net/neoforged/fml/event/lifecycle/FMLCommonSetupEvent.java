// Stand-in for NeoForge's FMLCommonSetupEvent, not the real one.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** The loader runs the queued work on the main thread right after posting the event. */
    public void runQueuedWork() {
        work.forEach(Runnable::run);
    }
}
