/*
 * Mode 0 copies stdoutReader into stdoutQueue, and any other mode copies stderrReader into
 * stderrQueue, so one task type serves both streams of a RootShell.
 */
package app.ui;

// Drains one of the shell's readers line by line into its queue until end of stream.
public final class StreamReaderTask implements Runnable {
    public final int mode;
    public final RootShell owner;

    public StreamReaderTask(RootShell owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    // A null reader ends the task at once and queues nothing.
                    if (owner.stdoutReader != null) {
                        while (true) {
                            String line = owner.stdoutReader.readLine();
                            // readLine returns null only at end of stream, which ends the loop
                            // normally.
                            if (line == null) break;
                            owner.stdoutQueue.offer(line);
                        }
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }

            default:
                try {
                    if (owner.stderrReader != null) {
                        while (true) {
                            String line = owner.stderrReader.readLine();
                            if (line == null) break;
                            owner.stderrQueue.offer(line);
                        }
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
