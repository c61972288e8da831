package com.jallador.m2active.client.custom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import unnamed.Buffer;
import unnamed.CodedInput;
import unnamed.ProtoRecord;
import unnamed.SnapshotMessage;
import unnamed.SocketConnectionManager;
import unnamed.StorageListener;

/* A listener class for the snapshot feed */
class LiveTimingFeed$LiveTimingSnapshotFetcher implements StorageListener {

  /* Buffer for processing incoming live data feed */
  private Buffer pendingChunk;

  /* Stream data for processing snapshot */
  private ByteArrayOutputStream snapshotStream;
  private final LiveTimingFeed feed;

  public final void onSave(String storageName) {
    if ((LiveTimingFeed.getState(this.feed) == 1))
      try {
        SnapshotMessage msg = SnapshotMessage.parseFrom(CodedInput.newInstance(this.snapshotStream.toByteArray()));

        int count = msg.getCount();

        for (int idx = 0; idx < count; idx++) {
          ProtoRecord current = msg.getRecord(idx);
          LiveTimingFeed.handleMessage(this.feed, current);
        }

        synchronized (LiveTimingFeed.getLock(this.feed)) {
          while (LiveTimingFeed.getPendingMessages(this.feed).size() > 0) {
            LiveTimingFeed.handleMessage(this.feed, (ProtoRecord)LiveTimingFeed.getPendingMessages(this.feed).elementAt(0));

            LiveTimingFeed.getPendingMessages(this.feed).removeElementAt(0);
          }

          LiveTimingFeed.setState(this.feed, 2);
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
  }

  public final void onDelete(String storageName)
  {
    if (LiveTimingFeed.getState(this.feed) == 1) {
      this.snapshotStream = new ByteArrayOutputStream();
      byte[] sendBytes = new byte[4];
      sendBytes[0] = (byte)(0xFF & LiveTimingFeed.getSessionId() >> 24);
      sendBytes[1] = (byte)(0xFF & LiveTimingFeed.getSessionId() >> 16);
      sendBytes[2] = (byte)(0xFF & LiveTimingFeed.getSessionId() >> 8);
      sendBytes[3] = (byte)(0xFF & LiveTimingFeed.getSessionId());

      SocketConnectionManager.getInstance().sendData("ltf-snapshot", sendBytes);
    }
  }

  public final void onLoad(String storageName)
  {
    if (LiveTimingFeed.getState(this.feed) == 1)
      LiveTimingFeed.fireListener(this.feed, LiveTimingFeed.getUnavailableListener(this.feed));
  }

  public final void onClear()
  {
    if (LiveTimingFeed.getState(this.feed) == 1)
      LiveTimingFeed.startFeed(this.feed, LiveTimingFeed.getSessionId());
  }

  public final void onRename(String storageName)
  {
    try {
      this.snapshotStream.write(this.pendingChunk.data);
    }
    catch (IOException e) {
      LiveTimingFeed.setState(this.feed, 0);
      e.printStackTrace();
    }

    this.pendingChunk = null;
  }

  public final Buffer getEntry(int size) {
    if (this.pendingChunk == null) {
      this.pendingChunk = new Buffer(size);
    }

    return this.pendingChunk;
  }

  LiveTimingFeed$LiveTimingSnapshotFetcher(LiveTimingFeed feed) {
    this.feed = feed;
  }
}
