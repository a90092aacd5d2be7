/*
 * Subtitle decoder base that keeps a fixed pool of ten input buffers and two output buffers.
 * Callers take one input buffer at a time, fill it and queue it. Queued buffers wait in a priority
 * queue ordered by timestamp, then by arrival. Each dequeueOutputBuffer call decodes waiting
 * buffers whose time is at or before the last position set, using the subclass's decode,
 * hasPendingOutput and createSubtitle, and returns at most one output. Every buffer goes back to
 * its pool by being cleared and re-added.
 */
package media.buffer;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;

import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleDecoder;
import androidx.media3.extractor.text.SubtitleInputBuffer;
import androidx.media3.extractor.text.SubtitleOutputBuffer;

/** Decoder that orders queued input buffers by timestamp and hands out output once the position reaches them. */
/* package */ abstract class DecoderQueue implements SubtitleDecoder {

  private static final class OutputBuffer extends SubtitleOutputBuffer {

    /**
     * Owner callback that returns this buffer to the decoder's free output pool.
     */
    private androidx.media3.decoder.DecoderOutputBuffer.Owner<OutputBuffer> releaser;

    public OutputBuffer(androidx.media3.decoder.DecoderOutputBuffer.Owner<OutputBuffer> releaser) {
      this.releaser = releaser;
    }

    @Override
    public final void release() {
      // Release hands the buffer back to the owner instead of dropping it, so the pool keeps its
      // fixed size.
      releaser.releaseOutputBuffer(this);
    }
  }

  private static final class OrderedBuffer extends SubtitleInputBuffer implements Comparable<OrderedBuffer> {
    /**
     * Arrival number assigned when the buffer is queued, used as the tie-breaker.
     */
    private long sequence;

    @Override
    public int compareTo(OrderedBuffer other) {
      if (isEndOfStream() != other.isEndOfStream()) {
        // Placing end of stream buffers after non end of stream ones.
        return isEndOfStream() ? 1 : -1;
      }
      // The sign of the difference decides the order. For two buffers at 2000 µs with sequences 3
      // and 5, the one with 3 comes first.
      long timestampDelta = timeUs - other.timeUs;
      if (timestampDelta == 0) {
        // Use sequence to ensure buffers with the same timestamp are dequeued in order.
        timestampDelta = sequence - other.sequence;
        if (timestampDelta == 0) {
          return 0;
        }
      }
      return timestampDelta > 0 ? 1 : -1;
    }
  }

  /**
   * Each input buffer sits in exactly one place at a time: the free pool, the pending queue or
   * currentBuffer.
   */
  private final ArrayDeque<OrderedBuffer> freeBuffers;
  private final ArrayDeque<SubtitleOutputBuffer> freeOutputs;
  private final PriorityQueue<OrderedBuffer> pendingBuffers;

  /**
   * The input buffer handed out and not yet queued. While it is non-null, dequeueInputBuffer may
   * not be called again.
   */
  private OrderedBuffer currentBuffer;

  private long nextSequence;
  private long positionUs;

  public DecoderQueue() {
    freeBuffers = new ArrayDeque<>();
    // Ten inputs cap how many samples can wait before dequeueInputBuffer returns null. Two outputs
    // cap how many results the caller can hold without releasing them.
    for (int i = 0; i < 10; i++) {
      freeBuffers.add(new OrderedBuffer());
    }
    freeOutputs = new ArrayDeque<>();
    for (int i = 0; i < 2; i++) {
      freeOutputs.add(new OutputBuffer(this::releaseOutputBuffer));
    }
    pendingBuffers = new PriorityQueue<>();
  }

  @Override
  public void release() { }

  @Override
  public void setPositionUs(long positionUs) {
    this.positionUs = positionUs;
  }

  protected abstract Subtitle createSubtitle();

  /**
   * Decodes the given input buffer.
   *
   * @param input The input buffer.
   */
  protected abstract void decode(SubtitleInputBuffer input);

  // Buffer management.

  /**
   * Flushes the decoder. Pending buffers are discarded.
   */
  @Override
  public void flush() {
    // Sequence and position are reset, and pending and current inputs go back to the pool. Output
    // buffers the caller still holds come back only when they are released.
    nextSequence = 0;
    positionUs = 0;

    while (!pendingBuffers.isEmpty()) {
      recycleBuffer(Util.castNonNull(pendingBuffers.poll()));
    }
    if (currentBuffer != null) {
      recycleBuffer(currentBuffer);
      currentBuffer = null;
    }
  }

  @Override
  public SubtitleInputBuffer dequeueInputBuffer() {
    // Throws IllegalStateException if the previous buffer has not been queued yet.
    androidx.media3.common.util.Assertions.checkState(currentBuffer == null);
    // Null when all ten inputs are pending or handed out; the caller must try again later.
    if (freeBuffers.isEmpty()) {
      return null;
    }
    currentBuffer = freeBuffers.pollFirst();
    return currentBuffer;
  }

  @Override
  public SubtitleOutputBuffer dequeueOutputBuffer() {
    // With no free output nothing is decoded, even if buffers are due, so they stay pending until
    // an output is released.
    if (freeOutputs.isEmpty()) {
      return null;
    }
    // Drains due buffers in order. With position 5000 and buffers pending at 1000, 3000 and 8000,
    // the 1000 one is decoded first. If it yields nothing it is recycled and 3000 is tried. The
    // 8000 one waits for a later position.
    while (!pendingBuffers.isEmpty()
        && Util.castNonNull(pendingBuffers.peek()).timeUs <= positionUs) {
      final OrderedBuffer pendingBuffer = Util.castNonNull(pendingBuffers.poll());
      SubtitleOutputBuffer output;
      // End of stream sorts after every other buffer. It comes back as an empty output carrying
      // only the end-of-stream flag.
      if (pendingBuffer.isEndOfStream()) {
        output = Util.castNonNull(freeOutputs.pollFirst());
        output.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
        recycleBuffer(pendingBuffer);
        return output;
      }

      decode(pendingBuffer);

      // The subclass reports whether decode produced anything; a buffer with nothing to show is
      // consumed and the loop moves on.
      if (!hasPendingOutput()) {
        recycleBuffer(pendingBuffer);
        continue;
      }

      Subtitle subtitle = createSubtitle();
      output = Util.castNonNull(freeOutputs.pollFirst());
      // The output is stamped with the input's time, with Long.MAX_VALUE as the subsample offset.
      output.setContent(pendingBuffer.timeUs, subtitle, Long.MAX_VALUE);
      recycleBuffer(pendingBuffer);
      return output;
    }
    return null;
  }

  protected abstract boolean hasPendingOutput();
  /**
   * Gives subclasses direct access to the same output pool, which reduces what dequeueOutputBuffer
   * can use.
   */
  protected final SubtitleOutputBuffer pollFreeOutput() { return freeOutputs.pollFirst(); }
  protected final long getPositionUs() { return positionUs; }

  @Override
  public void queueInputBuffer(SubtitleInputBuffer inputBuffer) {
    // Only the buffer returned by the last dequeueInputBuffer may be queued; anything else throws
    // IllegalArgumentException.
    androidx.media3.common.util.Assertions.checkArgument(inputBuffer == currentBuffer);
    final OrderedBuffer buffer = (OrderedBuffer) inputBuffer;
    // Buffers carrying supplemental data go straight back to the pool without being decoded.
    if (buffer.hasSupplementalData()) {
      recycleBuffer(buffer);
    } else {
      // The increasing sequence keeps buffers with equal timestamps in arrival order.
      buffer.sequence = nextSequence++;
      pendingBuffers.add(buffer);
    }
    // Cleared in both branches so the next dequeueInputBuffer passes its check.
    currentBuffer = null;
  }

  protected void releaseOutputBuffer(SubtitleOutputBuffer buffer) {
    // Cleared before pooling so stale content and flags never reach the next user.
    buffer.clear();
    freeOutputs.add(buffer);
  }

  private void recycleBuffer(OrderedBuffer buffer) {
    buffer.clear();
    freeBuffers.add(buffer);
  }
}
