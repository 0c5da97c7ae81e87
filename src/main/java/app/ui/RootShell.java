/*
 * Keeps one long-lived process started from suCommand and sends commands through its stdin, so
 * each hide or show does not start a new process. ensureShell starts the process on first use
 * under shellLock. startShell wires the three streams, starts two reader threads, and accepts the
 * shell only if probeCommand exits 0 and prints commandPrefix. runInShell writes a command plus
 * two follow-up lines, drains both queues until endMarker appears, and parses the line before it
 * as the exit status. isApplicationHidden reads PackageManager instead of the shell.
 */
package app.ui;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import common.CommandResult;
import util.ShellOutput;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import sia.eric.appfroster.R;

public final class RootShell implements PackageHiddenController {

    /**
     * Each text the class needs is built by bytesToString from a byte array as UTF-8 when the
     * class loads. The public ones, such as copyAddress and rateUrl, are also read by MoreFragment
     * and MoreClickListener.
     */
    public static final String reservedText = bytesToString(new byte[]{});
    public static final String copyAddress = bytesToString(new byte[]{});
    public static final String rateUrl = bytesToString(new byte[]{});
    public static final String suCommand = bytesToString(new byte[]{});
    public static final String commandPrefix = bytesToString(new byte[]{});
    public static final String hideOption = bytesToString(new byte[]{});
    public static final String showOption = bytesToString(new byte[]{});
    public static final String probeCommand = bytesToString(new byte[]{});
    public static final String endMarker = bytesToString(new byte[]{});
    public static final String endMarkerCommand = bytesToString(new byte[]{});
    public static final String exitStatusCommand = bytesToString(new byte[]{});
    public static final String extraText = bytesToString(new byte[]{});
    public static final String trailingText = bytesToString(new byte[]{});
    public static final String storeUrl = bytesToString(new byte[]{});
    public static final String chinaStoreUrl = bytesToString(new byte[]{});
    public static final String exportFileSuffix = bytesToString(new byte[]{});

    /**
     * startShell sets these and closeShell clears them. runInShell uses only stdinWriter and the
     * two queues.
     */
    public Process suProcess;
    public BufferedWriter stdinWriter;
    public BufferedReader stdoutReader;
    public BufferedReader stderrReader;
    public Thread stdoutThread;
    public Thread stderrThread;
    /**
     * Each queue holds 100 lines. runInShell empties both before writing a command and then polls
     * them one line at a time.
     */
    public final ArrayBlockingQueue stdoutQueue = new ArrayBlockingQueue(100);
    public final ArrayBlockingQueue stderrQueue = new ArrayBlockingQueue(100);
    /**
     * Guards shellReady and shellStarting. setApplicationHidden also holds it while a command
     * runs, so commands sent that way do not interleave on the single stdin.
     */
    public final Object shellLock = new Object();
    /**
     * shellReady becomes true only after a successful probe. shellStarting stops a second
     * startShell call from launching another process mid-start; that second call returns false
     * instead of waiting.
     */
    public volatile boolean shellReady = false;
    public volatile boolean shellStarting = false;
    // Set once the view model has closed the shell for good.
    public volatile boolean closed = false;
    // While set, output on stderr shortens the wait for the end marker.
    public volatile boolean timingEnabled = true;
    public final Application application;
    public final PackageManager packageManager;

    public RootShell(Application application) {
        this.application = application;
        this.packageManager = application.getPackageManager();
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public final CommandResult setApplicationHidden(String packageName, boolean hide) {
        // ensureShell starts the shell on first use. If it fails, the result has success false and
        // the root_unavailable text, and no command is sent.
        if (!ensureShell()) {
            return new CommandResult(false, this.application.getString(R.string.root_unavailable));
        }
        String option = hide ? hideOption : showOption;
        // Quote the package name for the shell
        String quotedName = packageName.replace("'", "'\\''");
        // Each ' becomes '\'' (close quote, escaped quote, reopen), so the name a'b is sent as
        // 'a'\''b' and stays one argument.
        String command = commandPrefix + " " + option + " '" + quotedName + "'";
        ShellOutput output;
        synchronized (this.shellLock) {
            // shellReady is checked again under the lock because it can change between ensureShell
            // returning and this block.
            if (this.shellReady) {
                output = runInShell(command);
            } else {
                Log.w("ManagerRoot", "executeCommand called but shell is not ready.");
                output = new ShellOutput(-1, "", "Root shell not ready.");
            }
        }
        // Only exit status 0 counts as success. Both -1 (not ready or exception) and 1 (timeout or
        // unreadable status) produce the failure message, which includes stderr.
        boolean success = output.exitCode == 0;
        String message = success ? this.application.getString(R.string.root_done) : this.application.getString(R.string.root_failed, (String) output.stderr);
        return new CommandResult(success, message);
    }

    @Override
    public final boolean isApplicationHidden(String packageName) {
        try {
            // The app counts as hidden when its enabled setting is any of the three disabled
            // states. DEFAULT and ENABLED give false.
            int enabledSetting = this.packageManager.getApplicationEnabledSetting(packageName);
            if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                    if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            Log.w("ManagerRoot", "Package not found when checking hidden status: " + packageName);
            return false;
        } catch (Exception e) {
            Log.e("ManagerRoot", "Error checking hidden status for package: " + packageName, e);
            return false;
        }
    }

    public final void closeShell() {
        // Each step has its own try, so a broken stream does not stop the rest of the teardown.
        try {
            BufferedWriter bufferedWriter = this.stdinWriter;
            if (bufferedWriter != null) {
                // The shell is asked to exit before stdin is closed, so it can end on its own
                // before destroy runs.
                bufferedWriter.write("exit\n");
                this.stdinWriter.flush();
            }
        } catch (Exception ignored) {
        }
        try {
            BufferedWriter bufferedWriter2 = this.stdinWriter;
            if (bufferedWriter2 != null) {
                bufferedWriter2.close();
            }
        } catch (Exception ignored) {
        }
        try {
            BufferedReader bufferedReader = this.stdoutReader;
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (Exception ignored) {
        }
        try {
            BufferedReader bufferedReader2 = this.stderrReader;
            if (bufferedReader2 != null) {
                bufferedReader2.close();
            }
        } catch (Exception ignored) {
        }
        Thread thread = this.stdoutThread;
        if (thread != null) {
            thread.interrupt();
        }
        Thread thread2 = this.stderrThread;
        if (thread2 != null) {
            thread2.interrupt();
        }
        Process process = this.suProcess;
        if (process != null) {
            process.destroy();
        }
        // With the fields nulled, runInShell returns its writer-not-available result, and a later
        // startShell builds fresh streams.
        this.suProcess = null;
        this.stdinWriter = null;
        this.stdoutReader = null;
        this.stderrReader = null;
        this.stdoutThread = null;
        this.stderrThread = null;
    }

    public final boolean startShell() {
        // The check and set of shellStarting happen under the lock. The process start below runs
        // outside it, unless the caller, like ensureShell, already holds the lock; Java monitors
        // are reentrant, so that nested entry does not block.
        synchronized (this.shellLock) {
            if (this.shellReady) {
                return true;
            }
            if (this.shellStarting) {
                return false;
            }
            this.shellStarting = true;
        }
        boolean ready = false;
        try {
            String command = suCommand;
            this.suProcess = Runtime.getRuntime().exec(command);
            // A null stream means the process did not start properly. This branch logs and tears
            // down instead of throwing.
            if (this.suProcess != null && this.suProcess.getOutputStream() != null && this.suProcess.getInputStream() != null && this.suProcess.getErrorStream() != null) {
                this.stdinWriter = new BufferedWriter(new OutputStreamWriter(this.suProcess.getOutputStream(), StandardCharsets.UTF_8));
                this.stdoutReader = new BufferedReader(new InputStreamReader(this.suProcess.getInputStream(), StandardCharsets.UTF_8));
                this.stderrReader = new BufferedReader(new InputStreamReader(this.suProcess.getErrorStream(), StandardCharsets.UTF_8));
                // Kinds 0 and 1 select stdout and stderr. The threads start before the probe
                // because runInShell reads output only from the queues.
                this.stdoutThread = new Thread(new StreamReaderTask(this, 0), "RootStdoutReader");
                this.stderrThread = new Thread(new StreamReaderTask(this, 1), "RootStderrReader");
                this.stdoutThread.start();
                this.stderrThread.start();
                ShellOutput output = runInShell(probeCommand);
                // The shell is accepted only if the probe exits 0 and its stdout contains
                // commandPrefix. Anything else closes it and leaves ready false.
                if (output.exitCode == 0 && ((String) output.stdout).contains(commandPrefix)) {
                    ready = true;
                } else {
                    Log.w("ManagerRoot", "Failed to verify persistent root shell. Exit code: " + output.exitCode + ", Error: " + ((String) output.stderr));
                    closeShell();
                }
            } else {
                Log.e("ManagerRoot", "Failed to get streams from 'su' process. It may have failed to start or crashed immediately.");
                closeShell();
            }
        } catch (Exception e) {
            Log.e("ManagerRoot", "Exception initializing persistent root shell", e);
            closeShell();
        } finally {
            // The finally block records the outcome on every path, exceptions included, so
            // shellStarting never stays true.
            synchronized (this.shellLock) {
                this.shellReady = ready;
                this.shellStarting = false;
            }
        }
        return ready;
    }

    // Sends the command followed by an exit status echo and an end marker,
    // then collects output until the marker arrives or the wait runs out.
    public final ShellOutput runInShell(String command) {
        // This is checked first because closeShell nulls the writer. The -1 status here is
        // distinct from the 1 used for timeouts.
        if (this.stdinWriter == null) {
            Log.e("ManagerRoot", "Cannot execute command, suStdin is null.");
            return new ShellOutput(-1, "", "Root shell writer not available.");
        }
        StringBuilder stdout = new StringBuilder();
        StringBuilder stderr = new StringBuilder();
        int exitCode = -1;
        try {
            try {
                // Leftover lines from an earlier or timed-out command are dropped, so they cannot
                // be read as this command's output or marker.
                this.stdoutQueue.clear();
                this.stderrQueue.clear();
                this.stdinWriter.write(command);
                this.stdinWriter.newLine();
                // The three lines run in order in the same shell: the command, then
                // exitStatusCommand, whose output line is parsed as the status, then
                // endMarkerCommand, whose output ends the read.
                this.stdinWriter.write(exitStatusCommand);
                this.stdinWriter.newLine();
                this.stdinWriter.write(endMarkerCommand);
                this.stdinWriter.newLine();
                this.stdinWriter.flush();
                long startTime = System.currentTimeMillis();
                // The overall limit is five seconds. Each loop pass polls stdout and then stderr
                // for up to 100 ms each, so one pass can take about 200 ms and the last one can
                // run past the limit.
                long timeout = 5000;
                String lastLine = null;
                boolean endMarkerSeen = false;
                while (System.currentTimeMillis() - startTime < timeout && !endMarkerSeen) {
                    String outLine = (String) this.stdoutQueue.poll(100L, TimeUnit.MILLISECONDS);
                    if (outLine != null) {
                        // The marker is compared after trimming and is not added to stdout.
                        // lastLine keeps the line just before it.
                        if (outLine.trim().equals(endMarker)) {
                            endMarkerSeen = true;
                        } else {
                            stdout.append(outLine).append("\n");
                            lastLine = outLine;
                        }
                    }
                    String errLine = (String) this.stderrQueue.poll(100L, TimeUnit.MILLISECONDS);
                    if (errLine != null) {
                        stderr.append(errLine).append("\n");
                        if (this.timingEnabled) {
                            // While timingEnabled is set, a stderr line cuts the wait to 200 ms
                            // from now. A first error at 300 ms gives min(5000, 500) = 500, so the
                            // loop stops near 500 ms unless the marker arrives first.
                            timeout = Math.min(timeout, (System.currentTimeMillis() - startTime) + 200);
                        }
                    }
                }
                if (!endMarkerSeen) {
                    Log.w("ManagerRoot", "Timeout waiting for EOC marker for command: " + command);
                    stderr.append("Timeout waiting for command completion.\n");
                }
                // Without the end marker the output stays whole and the status is 1.
                // The last stdout line is the exit status; strip it from the output.
                if (endMarkerSeen && lastLine != null) {
                    try {
                        // The search starts at length - 2 to skip the final newline. For stdout
                        // out\n0\n (length 6) it finds index 3 and keeps out\n; for just 0\n it
                        // finds nothing and clears stdout.
                        int lastLineStart = stdout.lastIndexOf("\n", stdout.length() - 2);
                        if (lastLineStart != -1) {
                            stdout.setLength(lastLineStart + 1);
                        } else {
                            stdout.setLength(0);
                        }
                        // Trimming lets a status line with stray spaces or a carriage return still
                        // parse.
                        exitCode = Integer.parseInt(lastLine.trim());
                    } catch (NumberFormatException e) {
                        Log.e("ManagerRoot", "Failed to parse exit code: " + lastLine, e);
                        // The status line has already been removed from stdout, even when it fails
                        // to parse.
                        exitCode = 1;
                    }
                } else {
                    exitCode = 1;
                }
            } catch (Exception e) {
                // An I/O or interrupt error leaves exitCode at -1 and adds the message to stderr
                // instead of throwing.
                Log.e("ManagerRoot", "Error executing command in persistent shell: " + command, e);
                stderr.append("Exception during command execution: ").append(e.getMessage()).append("\n");
            }
            // timingEnabled is cleared on every exit, normal or thrown, so the stderr shortcut
            // applies at most to this call unless something sets it again.
            this.timingEnabled = false;
            // Trimming drops the trailing newline that each collected line was given.
            return new ShellOutput(exitCode, stdout.toString().trim(), stderr.toString().trim());
        } catch (Throwable error) {
            this.timingEnabled = false;
            throw error;
        }
    }

    public final boolean ensureShell() {
        synchronized (this.shellLock) {
            // Holding shellLock across startShell makes other ensureShell callers wait for the
            // start to finish, instead of seeing shellStarting and getting false.
            if (this.shellReady) {
                return true;
            }
            return startShell();
        }
    }
}
