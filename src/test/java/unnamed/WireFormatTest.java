package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Method;
import org.junit.Test;

/** The proto2 coding rules every message class rests on. */
public class WireFormatTest {

    /**
     * A negative int32 is sign-extended to 64 bits before varint coding, so it always takes 10
     * bytes on the wire.
     */
    @Test
    public void codingRules() throws IOException {
        ProtoMessage message = new ProtoMessage();
        message.setStatus(-1);
        message.setUserId("Zürich €");
        message.setNonce(new BytesValueMessage().setValue(ByteString.copyFrom(new byte[] {1, 2, 3})));
        byte[] bytes = message.toByteArray();

        // negative int32: tag 0x18, then a 10-byte varint
        byte[] status = new ProtoMessage().setStatus(-1).toByteArray();
        assertEquals(11, status.length);
        assertEquals(0x18, status[0]);
        // The 64 one-bits of -1 fill nine 7-bit groups as 0xFF, which leaves a single bit, 0x01,
        // for the tenth byte.
        assertEquals(0x01, status[10]);

        // UTF-8 string: tag 0x0A, length 11, the UTF-8 bytes
        assertEquals(0x0A, bytes[0]);
        // The length counts UTF-8 bytes, not chars: the 8 chars are 1+2+1+1+1+1+1+3 = 11 bytes,
        // since ü takes 2 and € takes 3.
        assertEquals(11, bytes[1]);
        byte[] utf8 = new byte[11];
        System.arraycopy(bytes, 2, utf8, 0, 11);
        assertArrayEquals("Zürich €".getBytes("UTF-8"), utf8);

        // unknown fields of each wire type before the known ones are skipped
        byte[] unknown = {(byte) 0x78, (byte) 0x96, 0x01,           // field 15 varint
                          0x71, 1, 2, 3, 4, 5, 6, 7, 8,             // field 14 fixed64
                          0x6A, 2, 'a', 'b',                        // field 13 length-delimited
                          0x65, 1, 2, 3, 4};                        // field 12 fixed32
        // Wire types 0, 1, 2 and 5 each skip differently: a varint up to its last byte, then 8
        // fixed bytes, a length prefix, and 4 fixed bytes.
        byte[] all = new byte[unknown.length + bytes.length];
        System.arraycopy(unknown, 0, all, 0, unknown.length);
        System.arraycopy(bytes, 0, all, unknown.length, bytes.length);
        ProtoMessage parsed = ProtoMessage.parseFrom(CodedInput.newInstance(all));
        // The skipped fields must leave the known fields intact.
        assertEquals(-1, parsed.getStatus());
        // nested message
        assertArrayEquals(new byte[] {1, 2, 3}, parsed.getValue().getValue().toByteArray());

        // repeated field: two entries in a ViewList
        ViewList list = new ViewList()
                .addItem(new MapEntry().setKey(new TokenPayload().setText("Zürich €")))
                .addItem(new MapEntry().setKey(new TokenPayload().setNumber(2.5)));
        ViewList back = ViewList.parseFrom(CodedInput.newInstance(list.toByteArray()));
        assertEquals(2, back.getItemCount());
        assertEquals("Zürich €", back.getItem(0).getKey().getText());
        // A delta of 0 works because 2.5 is exact in binary and a double goes on the wire as its 8
        // raw bytes.
        assertEquals(2.5, back.getItem(1).getKey().getNumber(), 0);

        // readTag() is 0 at the end of a sub-message, then the outer message goes on
        final CodedInput input = CodedInput.newInstance(new byte[] {0x22, 2, 0x08, 5, 0x0A, 1, 'x'});
        assertEquals(0x22, input.readTag());
        final int[] inner = new int[3];
        // Only mergeFrom is used here; readMessage limits reading to the 2 bytes of the length.
        input.readMessage(new Message() {
            public void writeTo(CodedOutput output) {}
            public int getSerializedSize() { return 0; }
            public void mergeFrom(CodedInput in) throws IOException {
                inner[0] = in.readTag();
                inner[1] = in.readInt32();
                inner[2] = in.readTag();
            }
        });
        // The third read gives 0 at the limit instead of reading the outer 0x0A.
        assertArrayEquals(new int[] {8, 5, 0}, inner);
        assertEquals(0x0A, input.readTag());
        assertEquals("x", input.readString());
        // 0 also marks the end of the whole buffer.
        assertEquals(0, input.readTag());
    }

    /**
     * Each array is one whole field 1: varint 5, the string "x", and an empty length-delimited
     * field, which is written even though it has no content.
     */
    private static final byte[] VARINT = {0x08, 5}, STRING = {0x0A, 1, 'x'}, SUB = {0x0A, 0};

    /** Merges source into target with the class's own merge of a message of its kind, if it has one. */
    private static boolean mergeOther(Message target, Message source) throws Exception {
        // Any public method taking exactly one argument of the target's own class counts as its
        // merge. A false result skips the merge check.
        for (Method m : target.getClass().getMethods()) {
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == target.getClass()) {
                m.invoke(target, source);
                return true;
            }
        }
        return false;
    }

    private static Message parse(Class<?> type, byte[] bytes) throws Exception {
        // Every listed class needs a no-argument constructor.
        Message message = (Message) type.getDeclaredConstructor().newInstance();
        message.mergeFrom(CodedInput.newInstance(bytes));
        return message;
    }

    @Test
    public void sizeFollowsSettersAndMerges() throws Exception {
        // each message is sized while empty, then a field comes by input or by a merge
        Object[] cases = {MapEntry.class, SUB, BitmapMessage.class, new byte[] {0x18, 5},
            TokenPayload.class, new byte[] {0x08, 1}, BytesValueMessage.class, STRING, ViewList.class, SUB,
            FontSpec.class, new byte[] {0x2A, 1, 'x'}, ValueMessage.class, VARINT,
            ServerTimeMessage.class, VARINT, StandingsMessage.class, SUB, ValueInfo.class, STRING,
            ProtoRecord.class, SUB, StringField.class, STRING, FlagMessage.class, new byte[] {0x08, 1},
            LayoutOptions.class, STRING, ProtoMessage.class, STRING, StringOption.class, STRING,
            EnumPairMessage.class, STRING, PageRange.class, VARINT, DeviceInfo.class, STRING,
            ValidFlagMessage.class, new byte[] {0x08, 1}, WeatherMessage.class, VARINT, DriverDataMessage.class, VARINT,
            IntMessage.class, VARINT, IntPairMessage.class, VARINT, IntValueMessage.class, VARINT,
            ItemList.class, VARINT, DriverListMessage.class, SUB, RaceDataMessage.class, STRING, NamedIdMessage.class, VARINT,
            NamedValue.class, STRING, CommentMessage.class, STRING, SessionMessage.class, new byte[] {0x08, 1},
            ModuleMessage.class, STRING, SnapshotMessage.class, SUB, ClockMessage.class, VARINT,
            TextMessage.class, STRING, RecordMessage.class, STRING};
        // The bytes come in pairs with their class. After mergeFrom, the size computed while the
        // message was empty must not be reused, or the re-encoding would not match.
        for (int i = 0; i < cases.length; i += 2) {
            Class<?> type = (Class<?>) cases[i];
            byte[] bytes = (byte[]) cases[i + 1];
            Message parsed = parse(type, new byte[0]);
            assertEquals(0, parsed.getSerializedSize());
            parsed.mergeFrom(CodedInput.newInstance(bytes));
            assertArrayEquals(type.getSimpleName(), bytes, parsed.toByteArray());
            Message merged = parse(type, new byte[0]);
            assertEquals(0, merged.getSerializedSize());
            if (mergeOther(merged, parsed)) {
                assertArrayEquals(type.getSimpleName(), bytes, merged.toByteArray());
            }
        }
        // the public setters
        MapEntry entry = new MapEntry();
        assertEquals(0, entry.getSerializedSize());
        // An empty nested message still costs a tag and a zero length: 2 bytes.
        assertEquals(2, entry.setValue(new TokenPayload()).toByteArray().length);
        ProtoMessage message = new ProtoMessage().setLabel("a");
        // The single-byte tag, the length 1 and "a" make 3; setting "ab" next must raise this to
        // 4.
        assertEquals(3, message.getSerializedSize());
        assertEquals(4, message.setLabel("ab").toByteArray().length);
        LayoutOptions options = new LayoutOptions();
        assertEquals(0, options.getSerializedSize());
        assertEquals(2, options.setImage(new BitmapMessage()).toByteArray().length);
        ViewList list = new ViewList();
        assertEquals(0, list.getSerializedSize());
        assertEquals(2, list.addItem(new MapEntry()).toByteArray().length);
    }

    @Test
    public void mergeKeepsTheSourceApart() throws Exception {
        // a repeated field merged into an empty one, then more parsed into the target
        Object[] cases = {ViewList.class, SUB, BitmapMessage.class, new byte[] {0x18, 5},
            BitmapMessage.class, new byte[] {0x20, 5}, FontSpec.class, new byte[] {0x2A, 1, 'x'},
            ItemList.class, new byte[] {0x12, 0}, DriverListMessage.class, SUB, RaceDataMessage.class, new byte[] {0x2A, 0}};
        for (int i = 0; i < cases.length; i += 2) {
            Class<?> type = (Class<?>) cases[i];
            byte[] bytes = (byte[]) cases[i + 1];
            Message source = parse(type, bytes);
            Message target = parse(type, new byte[0]);
            // Each class listed here must have a merge method.
            assertTrue(mergeOther(target, source));
            target.mergeFrom(CodedInput.newInstance(bytes));
            // The merged list must be copied, not shared, or parsing more into the target would
            // grow the source.
            assertArrayEquals(type.getSimpleName(), bytes, source.toByteArray());
        }
        ViewList one = new ViewList().addItem(new MapEntry());
        ViewList first = new ViewList();
        first.mergeFrom(one);
        first.addItem(new MapEntry());
        assertEquals(1, one.getItemCount());

        // a location merged into a payload without one, then a second location merged
        TokenPayload a = new TokenPayload().setLocation(new ViewList().addItem(new MapEntry()));
        TokenPayload b = new TokenPayload().setLocation(new ViewList().addItem(new MapEntry()));
        TokenPayload target = new TokenPayload();
        // The first merge must copy a's location, or the second merge would append b's item into
        // a.
        target.mergeFrom(a);
        target.mergeFrom(b);
        assertEquals(1, a.getLocation().getItemCount());
        assertEquals(2, target.getLocation().getItemCount());
        // Two empty items of 2 bytes each make 4, plus the location's own tag and length.
        assertEquals(4 + 2, target.toByteArray().length);
    }
}
