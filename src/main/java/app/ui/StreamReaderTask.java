package app.ui;

// Drains one of the shell's readers line by line into its queue until end of stream.
public final class StreamReaderTask implements Runnable {
    public final int mode;
    public final RootShell owner;

    public StreamReaderTask(RootShell rootShell, int i) {
        this.mode = i;
        this.owner = rootShell;
    }

    @Override
    public final void run() {
        // Mode 0 drains stdout into stdoutQueue. Every other mode drains stderr into stderrQueue.
        switch (mode) {
            case 0:
                RootShell rootShell = this.owner;
                try {
                    // A null reader means there is nothing to drain and the task ends at once.
                    if (rootShell.stdoutReader != null) {
                        while (true) {
                            String line = rootShell.stdoutReader.readLine();
                            // readLine returns null at end of stream, which ends the task.
                            if (line == null) break;
                            rootShell.stdoutQueue.offer(line);
                        }
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }

            default:
                RootShell sh = this.owner;
                try {
                    if (sh.stderrReader != null) {
                        while (true) {
                            String line = sh.stderrReader.readLine();
                            if (line == null) break;
                            sh.stderrQueue.offer(line);
                        }
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
