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
    public static final String cachedFlagU = bytesToString(new byte[]{});

    public Process suProcess;
    public BufferedWriter stdinWriter;
    public BufferedReader stdoutReader;
    public BufferedReader stderrReader;
    public Thread stdoutThread;
    public Thread stderrThread;
    public final ArrayBlockingQueue stdoutQueue = new ArrayBlockingQueue(100);
    public final ArrayBlockingQueue stderrQueue = new ArrayBlockingQueue(100);
    public final Object shellLock = new Object();
    public volatile boolean shellReady = false;
    public volatile boolean shellStarting = false;
    // Set once the view model has closed the shell for good.
    public volatile boolean closed = false;
    // While set, output on stderr shortens the wait for the end marker.
    public volatile boolean timingEnabled = true;
    public final Application application;
    public final PackageManager packageManager;

    public RootShell(Application application2) {
        this.application = application2;
        this.packageManager = application2.getPackageManager();
    }

    public static String bytesToString(byte[] bArr) {
        return new String(bArr, StandardCharsets.UTF_8);
    }

    @Override
    public final CommandResult setApplicationHidden(String str, boolean z2) {
        if (!ensureShell()) {
            return new CommandResult(false, this.application.getString(R.string.root_unavailable));
        }
        String str2 = z2 ? hideOption : showOption;
        // Quote the package name for the shell
        String strReplace = str.replace("'", "'\\''");
        String str3 = commandPrefix + " " + str2 + " '" + strReplace + "'";
        ShellOutput shellOutputRunInShell;
        synchronized (this.shellLock) {
            if (this.shellReady) {
                shellOutputRunInShell = runInShell(str3);
            } else {
                Log.w("ManagerRoot", "executeCommand called but shell is not ready.");
                shellOutputRunInShell = new ShellOutput(-1, "", "Root shell not ready.");
            }
        }
        boolean z3 = shellOutputRunInShell.exitCode == 0;
        String string = z3 ? this.application.getString(R.string.root_done) : this.application.getString(R.string.root_failed, (String) shellOutputRunInShell.stderr);
        return new CommandResult(z3, string);
    }

    @Override
    public final boolean isApplicationHidden(String str) {
        try {
            int applicationEnabledSetting = this.packageManager.getApplicationEnabledSetting(str);
            if (applicationEnabledSetting != 2) {
                if (applicationEnabledSetting != 3) {
                    if (applicationEnabledSetting != 4) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IllegalArgumentException unused) {
            Log.w("ManagerRoot", "Package not found when checking hidden status: " + str);
            return false;
        } catch (Exception e3) {
            Log.e("ManagerRoot", "Error checking hidden status for package: " + str, e3);
            return false;
        }
    }

    public final void closeShell() {
        try {
            BufferedWriter bufferedWriter = this.stdinWriter;
            if (bufferedWriter != null) {
                bufferedWriter.write("exit\n");
                this.stdinWriter.flush();
            }
        } catch (Exception unused) {
        }
        try {
            BufferedWriter bufferedWriter2 = this.stdinWriter;
            if (bufferedWriter2 != null) {
                bufferedWriter2.close();
            }
        } catch (Exception unused2) {
        }
        try {
            BufferedReader bufferedReader = this.stdoutReader;
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (Exception unused3) {
        }
        try {
            BufferedReader bufferedReader2 = this.stderrReader;
            if (bufferedReader2 != null) {
                bufferedReader2.close();
            }
        } catch (Exception unused4) {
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
        this.suProcess = null;
        this.stdinWriter = null;
        this.stdoutReader = null;
        this.stderrReader = null;
        this.stdoutThread = null;
        this.stderrThread = null;
    }

    public final boolean startShell() {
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
            String str = suCommand;
            this.suProcess = Runtime.getRuntime().exec(str);
            if (this.suProcess != null && this.suProcess.getOutputStream() != null && this.suProcess.getInputStream() != null && this.suProcess.getErrorStream() != null) {
                this.stdinWriter = new BufferedWriter(new OutputStreamWriter(this.suProcess.getOutputStream(), StandardCharsets.UTF_8));
                this.stdoutReader = new BufferedReader(new InputStreamReader(this.suProcess.getInputStream(), StandardCharsets.UTF_8));
                this.stderrReader = new BufferedReader(new InputStreamReader(this.suProcess.getErrorStream(), StandardCharsets.UTF_8));
                this.stdoutThread = new Thread(new StreamReaderTask(this, 0), "RootStdoutReader");
                this.stderrThread = new Thread(new StreamReaderTask(this, 1), "RootStderrReader");
                this.stdoutThread.start();
                this.stderrThread.start();
                ShellOutput shellOutputRunInShell = runInShell(probeCommand);
                if (shellOutputRunInShell.exitCode == 0 && ((String) shellOutputRunInShell.stdout).contains(commandPrefix)) {
                    ready = true;
                } else {
                    Log.w("ManagerRoot", "Failed to verify persistent root shell. Exit code: " + shellOutputRunInShell.exitCode + ", Error: " + ((String) shellOutputRunInShell.stderr));
                    closeShell();
                }
            } else {
                Log.e("ManagerRoot", "Failed to get streams from 'su' process. It may have failed to start or crashed immediately.");
                closeShell();
            }
        } catch (Exception e3) {
            Log.e("ManagerRoot", "Exception initializing persistent root shell", e3);
            closeShell();
        } finally {
            synchronized (this.shellLock) {
                this.shellReady = ready;
                this.shellStarting = false;
            }
        }
        return ready;
    }

    // Sends the command followed by an exit status echo and an end marker,
    // then collects output until the marker arrives or the wait runs out.
    public final ShellOutput runInShell(String str) {
        if (this.stdinWriter == null) {
            Log.e("ManagerRoot", "Cannot execute command, suStdin is null.");
            return new ShellOutput(-1, "", "Root shell writer not available.");
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        int i4 = -1;
        try {
            try {
                this.stdoutQueue.clear();
                this.stderrQueue.clear();
                this.stdinWriter.write(str);
                this.stdinWriter.newLine();
                this.stdinWriter.write(exitStatusCommand);
                this.stdinWriter.newLine();
                this.stdinWriter.write(endMarkerCommand);
                this.stdinWriter.newLine();
                this.stdinWriter.flush();
                long jCurrentTimeMillis = System.currentTimeMillis();
                long j3 = 5000;
                String line = null;
                boolean z2 = false;
                while (System.currentTimeMillis() - jCurrentTimeMillis < j3 && !z2) {
                    String str2 = (String) this.stdoutQueue.poll(100L, TimeUnit.MILLISECONDS);
                    if (str2 != null) {
                        if (str2.trim().equals(endMarker)) {
                            z2 = true;
                        } else {
                            sb.append(str2).append("\n");
                            line = str2;
                        }
                    }
                    String str3 = (String) this.stderrQueue.poll(100L, TimeUnit.MILLISECONDS);
                    if (str3 != null) {
                        sb2.append(str3).append("\n");
                        if (this.timingEnabled) {
                            j3 = Math.min(j3, (System.currentTimeMillis() - jCurrentTimeMillis) + 200);
                        }
                    }
                }
                if (!z2) {
                    Log.w("ManagerRoot", "Timeout waiting for EOC marker for command: " + str);
                    sb2.append("Timeout waiting for command completion.\n");
                }
                // Without the end marker the output stays whole and the status is 1.
                // The last stdout line is the exit status; strip it from the output.
                if (z2 && line != null) {
                    try {
                        int iLastIndexOf = sb.lastIndexOf("\n", sb.length() - 2);
                        if (iLastIndexOf != -1) {
                            sb.setLength(iLastIndexOf + 1);
                        } else {
                            sb.setLength(0);
                        }
                        i4 = Integer.parseInt(line.trim());
                    } catch (NumberFormatException e3) {
                        Log.e("ManagerRoot", "Failed to parse exit code: " + line, e3);
                        i4 = 1;
                    }
                } else {
                    i4 = 1;
                }
            } catch (Exception e4) {
                Log.e("ManagerRoot", "Error executing command in persistent shell: " + str, e4);
                sb2.append("Exception during command execution: ").append(e4.getMessage()).append("\n");
            }
            this.timingEnabled = false;
            return new ShellOutput(i4, sb.toString().trim(), sb2.toString().trim());
        } catch (Throwable th) {
            this.timingEnabled = false;
            throw th;
        }
    }

    public final boolean ensureShell() {
        synchronized (this.shellLock) {
            if (this.shellReady) {
                return true;
            }
            return startShell();
        }
    }
}
