/*
 * Encodes frames drawn on a Canvas into an H.264 track in an MP4 file, using a MediaCodec encoder
 * fed through its input Surface and a MediaMuxer. Callers use create, then a beginFrame and
 * endFrame pair per frame, then finish once; each beginFrame first drains finished output into the
 * muxer. The muxer starts only when the codec reports its output format, and each written sample
 * is stamped from a counter advancing 100 ms per sample rather than from the codec's own time.
 */
package app.puzzle;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(18)
public class VideoEncoder {
    /**
     * Used both as the format's frame rate and as the timestamp step, 1000000 / 10 = 100000 µs per
     * sample.
     */
    private final static int FRAME_RATE = 10; // 帧数
    private MediaCodec.BufferInfo bufferInfo; // MediaCodec编码/解码任务承载buffer
    private MediaCodec codec;                 // 编码编码，用于H.264编码
    private MediaMuxer muxer;                 // 混合Muxer,用于写入文件头等信息
    private Surface inputSurface;
    /**
     * Next timestamp to write, in microseconds; it grows only in drainEncoder2.
     */
    private long presentationTimeUs = 0;     // 偏移时间

    private int trackIndex;
    /**
     * Set once the output format has added the track; samples may be written only after that.
     */
    private boolean muxerStarted;
    // 画布大小，开始和尺寸
    private int width;
    private int height;
    private int startX;
    private int startY;

    int[] argbBuffer;
    int[] scratchBuffer;

    /**
     * 构造VideoEncoder
     *
     * @param outputPath 输出文件路径
     * @param width      宽度
     * @param height     高度
     * @param startX     编码图像起点x坐标
     * @param startY     编码图像起点y坐标
     */
    private VideoEncoder(String outputPath, int width, int height, int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        File outputFile;
        // A setup failure becomes an unchecked RuntimeException, which is what create throws to
        // callers.
        try {
            outputFile = new File(outputPath);
            // prepareEncoder throws on a failed setup, so the cause surfaces here.
            prepareEncoder(outputFile);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        // One int per pixel each, e.g. 1440 × 1080 gives 1555200 ints, about 6 MB per array.
        argbBuffer = new int[width * height];
        scratchBuffer = new int[width * height];
    }

    /**
     * With endOfStream false it writes whatever output is ready and returns once the codec has
     * none within the 10 ms timeout. With true it first signals end of input and keeps looping
     * until a buffer flagged END_OF_STREAM comes out, so finish blocks until the codec has flushed
     * everything.
     */
    private void drainEncoder2(boolean endOfStream) {
        final int TIMEOUT_USEC = 10000;
        Log.d("SoftInput", "drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            Log.d("SoftInput", "sending EOS to encoder");
            codec.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (true) {
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    Log.d("SoftInput", "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = codec.getOutputFormat();
                Log.d("SoftInput", "encoder output format changed: " + newFormat);
                // The track can be added only once the codec reports its real output format, so
                // the muxer starts here rather than in prepareEncoder.
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w("SoftInput", "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    Log.d("SoftInput", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Zero size makes the write step below skip this buffer, which is still
                    // released back to the codec.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    // The codec's time is replaced by the counter, so written sample n plays at n
                    // × 100 ms counting from 0, e.g. the fifth at 400000 µs.
                    bufferInfo.presentationTimeUs = presentationTimeUs;
                    presentationTimeUs += 1000000 / FRAME_RATE;

                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    Log.d("SoftInput", "sent " + bufferInfo.size + " bytes to muxer");
                }

                // Every dequeued buffer is handed back; otherwise the codec runs out of output
                // buffers and stalls.
                codec.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w("SoftInput", "reached end of stream unexpectedly");
                    } else {
                        Log.d("SoftInput", "end of stream reached");
                    }
                    break;          // out of while
                }
            }
        }
    }

    /**
     * 编码器准备， 设置编码器相应配置信息
     *
     * @param outputFile 准备输出的文件
     * @return return 是否准备成功
     * @throws IOException
     */
    private boolean prepareEncoder(File outputFile) throws IOException {
        bufferInfo = new MediaCodec.BufferInfo();
        try {
            // 视频的MIME(Multi Purpose Internet Mail Extensions)类型
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Surface color format because frames arrive through inputSurface, not byte buffers;
            // the settings give 16 Mbit/s, 10 fps and a key frame every 5 seconds.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 16000000); // 比特率(bitrate，又叫“码率”),单位:bps
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE); // 设置帧频率
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5); // 设置间隔帧
            Log.d("SoftInput", "format: " + format);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface has to follow configure and precede start, as MediaCodec
            // requires.
            inputSurface = codec.createInputSurface();
            codec.start();
            Log.d("SoftInput", "output will go to " + outputFile);
            muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            trackIndex = -1;
            muxerStarted = false;
            return true;
        } catch (Exception e) {
            // Any setup error, including codec creation, is rethrown as IOException, so true is
            // the only normal return.
            throw new IOException(e);
        }
    }

    /**
     * 编码器释放，释放编码器，并释放muxer
     */
    private void releaseEncoder() {
        // The codec is stopped before its input surface is released; the fields are nulled so a
        // repeated call skips them.
        Log.d("SoftInput", "releasing encoder objects");
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            muxer.stop();
            muxer.release();
            muxer = null;
        }
    }

    /**
     * 结束编码，给编码器发送结束信号，并释放编码器
     */
    public void finish() {
        // After this the codec and surface are null, so no beginFrame or endFrame may follow.
        drainEncoder2(true);
        releaseEncoder();
    }

    /**
     * 开始一帧，取出已编码数据，返回可绘制的画布
     */
    public Canvas beginFrame() {
        // Draining before each frame keeps encoded output flowing into the file while frames are
        // produced.
        drainEncoder2(false);
        Canvas canvas = null;
        try {
            // Returns null when the surface cannot be locked; the stack trace is printed and the
            // caller gets no canvas.
            canvas = inputSurface.lockCanvas(null);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Surface.OutOfResourcesException oore) {
            oore.printStackTrace();
        }
        return canvas;
    }

    public static VideoEncoder create(String outputPath, int width, int height) {
        // Start offsets are fixed at 0.
        return new VideoEncoder(outputPath, width, height, 0, 0);
    }

    public void endFrame(Canvas canvas) {
        // Posting submits the canvas pixels to the encoder as the next input frame; it must be the
        // canvas from the preceding beginFrame.
        inputSurface.unlockCanvasAndPost(canvas);
    }

}
