package util;

// A root shell command's result: its exit code and what it printed on stdout and stderr.
public final class ShellOutput {
    public final int exitCode;
    public final Object stdout;
    public final Object stderr;

    public ShellOutput(int exitCode, Object stdout, Object stderr) {
        this.exitCode = exitCode;
        this.stdout = stdout;
        this.stderr = stderr;
    }
}
