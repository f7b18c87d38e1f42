package audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.util.HashMap;

import app.core.AppContextHolder;

/**
 * Copies tracks of a video into a new MP4 container without re-encoding (MediaExtractor to
 * MediaMuxer). With useAudio only, the result is the video's audio track as is (usually AAC),
 * i.e. an M4A-style file whatever name the caller gives it. startMs/endMs cut the copy; -1 means
 * from the start / to the end.
 */
public class AudioConverter {

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * Reads the source through the app context's content resolver and writes to an open
     * descriptor (MediaMuxer on a descriptor needs API 26; the caller uses this from Q on).
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void convertFromUri(Uri srcUri, FileDescriptor dst, int startMs, int endMs,
                                      boolean useAudio, boolean useVideo) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(AppContextHolder.getContext(), srcUri, null);
            MediaMuxer muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            remux(extractor, muxer, startMs, endMs, useAudio, useVideo);
        } finally {
            extractor.release();
        }
    }

    /**
     * Reads the source file and writes the destination file, creating its folder if needed.
     */
    public static void convertFromPath(String srcPath, String dstPath, int startMs, int endMs,
                                       boolean useAudio, boolean useVideo) throws Exception {
        File parent = new File(dstPath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(srcPath);
            MediaMuxer muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            remux(extractor, muxer, startMs, endMs, useAudio, useVideo);
        } finally {
            extractor.release();
        }
    }

    /**
     * Selects the wanted tracks, copies their samples between startMs and endMs, and releases the
     * muxer. Throws when the source has no track of the wanted kind.
     */
    private static void remux(MediaExtractor extractor, MediaMuxer muxer, int startMs, int endMs,
                              boolean useAudio, boolean useVideo) throws Exception {
        try {
            HashMap<Integer, Integer> trackMap = new HashMap<>();
            int bufferSize = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean selectTrack = (mime != null)
                        && ((useAudio && mime.startsWith("audio/")) || (useVideo && mime.startsWith("video/")));
                if (selectTrack) {
                    extractor.selectTrack(i);
                    trackMap.put(i, muxer.addTrack(format));
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (trackMap.isEmpty()) {
                throw new IllegalStateException("no track to copy");
            }
            if (bufferSize < 0) {
                bufferSize = DEFAULT_BUFFER_SIZE;
            }

            if (startMs > 0) {
                extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            muxer.start();
            while (true) {
                bufferInfo.offset = 0;
                bufferInfo.size = extractor.readSampleData(buffer, 0);
                if (bufferInfo.size < 0) {
                    break;
                }
                bufferInfo.presentationTimeUs = extractor.getSampleTime();
                if (endMs > 0 && bufferInfo.presentationTimeUs > endMs * 1000L) {
                    break;
                }
                int flags = 0;
                if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                    flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
                }
                bufferInfo.flags = flags;
                Integer dstTrack = trackMap.get(extractor.getSampleTrackIndex());
                if (dstTrack != null) {
                    muxer.writeSampleData(dstTrack, buffer, bufferInfo);
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            muxer.release();
        }
    }
}
