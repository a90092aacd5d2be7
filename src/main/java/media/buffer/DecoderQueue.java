package media.buffer;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import o0.o0_2;

import x1.d_2;
import x1.e_2;
import x1.h_2;
import x1.i_2;

/** Decoder that orders queued input buffers by timestamp and hands out output once the position reaches them. */
/* package */ abstract class DecoderQueue implements e_2 {

  private static final class OutputBuffer extends i_2 {

    private r0.i_2.a_2<OutputBuffer> releaser;

    public OutputBuffer(r0.i_2.a_2<OutputBuffer> releaser) {
      this.releaser = releaser;
    }

    @Override
    public final void p() {
      releaser.a(this);
    }
  }

  private static final class OrderedBuffer extends h_2 implements Comparable<OrderedBuffer> {
    private long sequence;

    @Override
    public int compareTo(OrderedBuffer other) {
      if (k() != other.k()) {
        // Placing end of stream buffers after non end of stream ones.
        return k() ? 1 : -1;
      }
      long timestampDelta = i - other.i;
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

  private final ArrayDeque<OrderedBuffer> freeBuffers;
  private final ArrayDeque<i_2> freeOutputs;
  private final PriorityQueue<OrderedBuffer> pendingBuffers;

  private OrderedBuffer currentBuffer;

  private long nextSequence;
  private long positionUs;

  public DecoderQueue() {
    freeBuffers = new ArrayDeque<>();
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
  public void a() { }

  @Override
  public void b(long positionUs) {
    this.positionUs = positionUs;
  }

  protected abstract d_2 createSeekMap();

  /**
   * Decodes the given input buffer.
   *
   * @param input The input buffer.
   */
  protected abstract void decode(h_2 input);

  // Buffer management.

  /**
   * Flushes the decoder. Pending buffers are discarded.
   */
  @Override
  public void flush() {
    nextSequence = 0;
    positionUs = 0;

    while (!pendingBuffers.isEmpty()) {
      recycleBuffer(o0_2.j(pendingBuffers.poll()));
    }
    if (currentBuffer != null) {
      recycleBuffer(currentBuffer);
      currentBuffer = null;
    }
  }

  @Override
  public h_2 e() {
    o0.a_2.g(currentBuffer == null);
    if (freeBuffers.isEmpty()) {
      return null;
    }
    currentBuffer = freeBuffers.pollFirst();
    return currentBuffer;
  }

  @Override
  public i_2 d() {
    if (freeOutputs.isEmpty()) {
      return null;
    }
    while (!pendingBuffers.isEmpty()
        && o0_2.j(pendingBuffers.peek()).i <= positionUs) {
      final OrderedBuffer pendingBuffer = o0_2.j(pendingBuffers.poll());
      i_2 output;
      if (pendingBuffer.k()) {
        output = o0_2.j(freeOutputs.pollFirst());
        output.e(4);
        recycleBuffer(pendingBuffer);
        return output;
      }

      decode(pendingBuffer);

      if (!hasPendingOutput()) {
        recycleBuffer(pendingBuffer);
        continue;
      }

      d_2 seekMap = createSeekMap();
      output = o0_2.j(freeOutputs.pollFirst());
      output.q(pendingBuffer.i, seekMap, Long.MAX_VALUE);
      recycleBuffer(pendingBuffer);
      return output;
    }
    return null;
  }

  protected abstract boolean hasPendingOutput();
  protected final i_2 pollFreeOutput() { return freeOutputs.pollFirst(); }
  protected final long getPositionUs() { return positionUs; }

  @Override
  public void c(h_2 inputBuffer) {
    o0.a_2.a(inputBuffer == currentBuffer);
    final OrderedBuffer buffer = (OrderedBuffer) inputBuffer;
    if (buffer.j()) {
      recycleBuffer(buffer);
    } else {
      buffer.sequence = nextSequence++;
      pendingBuffers.add(buffer);
    }
    currentBuffer = null;
  }

  protected void releaseOutputBuffer(i_2 buffer) {
    buffer.f();
    freeOutputs.add(buffer);
  }

  private void recycleBuffer(OrderedBuffer buffer) {
    buffer.f();
    freeBuffers.add(buffer);
  }
}
