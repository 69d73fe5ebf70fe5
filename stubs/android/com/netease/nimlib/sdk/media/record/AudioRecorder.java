// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records as long as it is held, up to maxDuration seconds. The stand-in uses no microphone: it
 * writes that span of silence as a small playable file (8 kHz, 8-bit mono PCM in a WAV container)
 * and reports it with its length. Callbacks run on the main thread.
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 8000;

    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File file;
    private long startedAt;
    private boolean recording;

    private final Runnable maxReached = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                completeRecord(false);
                callback.onRecordReachedMaxTime(maxDuration);
            }
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        File dir = new File(context.getCacheDir(), "audio");
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + ".wav");
        startedAt = SystemClock.elapsedRealtime();
        recording = true;
        final File started = file;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordReady();
                callback.onRecordStart(started, recordType);
            }
        });
        handler.postDelayed(maxReached, maxDuration * 1000L);
    }

    /** cancel: drop the recording; otherwise the file is written and reported. */
    public void completeRecord(boolean cancel) {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(maxReached);
        final long length = Math.min(SystemClock.elapsedRealtime() - startedAt, maxDuration * 1000L);
        final File done = file;
        if (cancel) {
            done.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordCancel();
                }
            });
            return;
        }
        final boolean written = writeSilence(done, length);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (written) {
                    callback.onRecordSuccess(done, length, recordType);
                } else {
                    callback.onRecordFail();
                }
            }
        });
    }

    public boolean isRecording() {
        return recording;
    }

    private static boolean writeSilence(File file, long lengthMs) {
        int samples = (int) (lengthMs * SAMPLE_RATE / 1000);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1)); // PCM
            out.writeShort(Short.reverseBytes((short) 1)); // mono
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE)); // bytes per second
            out.writeShort(Short.reverseBytes((short) 1)); // block align
            out.writeShort(Short.reverseBytes((short) 8)); // bits per sample
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples));
            byte[] silence = new byte[samples];
            java.util.Arrays.fill(silence, (byte) 0x80); // 8-bit PCM is unsigned: 128 is silence
            out.write(silence);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
