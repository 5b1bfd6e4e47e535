package com.sylavel.xsel.utils;

import android.content.Context;
import android.os.Environment;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.obd.DTCCode;
import com.sylavel.xsel.obd.PID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    // Job 21: values packed low byte first read back the same, including signs and offsets.
    @Test
    public void bytePackingIsLittleEndianAndReadsBack() {
        byte[] buffer = new byte[16];
        Utils.intToByteArray(0x12345678, buffer, 1);
        assertArrayEquals(new byte[]{0, 0x78, 0x56, 0x34, 0x12}, Arrays.copyOf(buffer, 5));
        assertEquals(0x12345678, Utils.toInt(buffer, 1, 4));

        Utils.shortToByteArray((short) -2, buffer, 6);
        assertEquals(-2, Utils.toShort(buffer, 6, 2));
        assertEquals("fewer than 4 bytes read unsigned", 0xFFFE, Utils.toInt(buffer, 6, 2));

        Utils.longToByteArray(-5L, buffer, 8);
        assertEquals(-5L, Utils.toLong(buffer, 8, 8));
        assertEquals(-5L, Utils.toLong(Utils.longToByteArray(-5L)));
        assertEquals(0xCAFEBABE, Utils.toInt(Utils.intToByteArray(0xCAFEBABE)));

        byte[] text = new byte[8];
        Utils.StringToByteArray("AB12", 4, text, 2);
        assertEquals("NUL padding is trimmed", "AB12", Utils.toString(text, 0, 8));
    }

    @Test
    public void hexTextConverts() {
        assertArrayEquals("odd trailing digit ignored", new byte[]{0x0A, (byte) 0xFF}, Utils.getByteArray("0AFF7"));
        assertTrue(Utils.validateHexString("0aF9"));
        assertFalse(Utils.validateHexString("0G"));
        assertEquals("10100011", Utils.hex2binary("A3"));
        assertEquals("only upper-case digits expand", "0011", Utils.hex2binary("a3"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
    }

    @Test
    public void parsingFallsBackAndDatesUseTheAppPattern() throws Exception {
        assertEquals(42, Utils.parseInteger("42"));
        assertEquals(0, Utils.parseInteger("4x"));
        assertEquals(0.0, Utils.parseDouble(null), 0.0);
        assertEquals(3.14, Utils.roundDouble(3.14159), 0.0);

        SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String now = Utils.getCurrentTimeStamp();
        assertEquals(now, pattern.format(Utils.parseDate(now, pattern)));
        assertNull(Utils.parseDate("20-09-2018", pattern));
        assertNull("bad pattern", Utils.getCurrentDTS_DateFormat("qq"));
    }

    @Test
    public void tripDataRoundTripsThroughAPrivateFile() {
        Context context = RuntimeEnvironment.getApplication();
        Vector<PID> pids = new Vector<>();
        pids.add(new PID('\01', '\u00A1', '\n'));
        PID speed = new PID('\01', '\r', '\240');
        speed.setPidCmdResponse(42);
        pids.add(speed);
        PID codes = new PID('\03', '\u00ff', '\u00a3');
        codes.setPidCmdResponse(new Vector<DTCCode>(Collections.singletonList(new DTCCode("P0133"))));
        pids.add(codes);

        assertTrue(Utils.saveTripData(context, "trip.dat", pids));
        Vector<PID> read = Utils.readTripData(context, "trip.dat");
        assertEquals(3, read.size());
        assertEquals('\u00A1', read.get(0).getPid());
        assertEquals('\n', read.get(0).getPidType());
        assertEquals('\r', read.get(1).getPid());
        assertEquals(42, read.get(1).getPidCmdResponse());
        assertEquals("P0133", ((Vector<DTCCode>) read.get(2).getPidCmdResponse()).get(0).getDTCCode());
        assertNull(Utils.readTripData(context, "missing.dat"));
    }

    @Test
    public void serialNumbersGoToTheConnectionLogAsCsv() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPreferences.SetHasEnabledATCmdLogFlag(true);
        File folder = new File(Utils.GetApplicationFolder());
        Utils.GenerateSerialNo(7, 0);
        assertFalse("a count of 0 writes nothing", folder.exists());

        Utils.GenerateSerialNo(7, 2);
        File[] logs = folder.listFiles((dir, name) -> name.startsWith(Constants.LOG_FILE_NAME));
        try {
            assertEquals(1, logs.length);
            List<String> lines = Arrays.asList(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).split("\n"));
            assertEquals(3, lines.size());
            assertTrue(lines.get(0).endsWith(": Sr.No., Sr.No.To Hash, Sr.No.Hash, Checksum, Final Sr.No.\r"));
            for (int i = 1; i <= 2; i++) {
                String[] fields = lines.get(i).substring(lines.get(i).indexOf(": ") + 2).trim().split(", ");
                String base = String.format("SWA0B0%04d", 6 + i);
                assertEquals(5, fields.length);
                assertEquals(base, fields[0]);
                assertEquals("SWN" + base + "SWN", fields[1]);
                assertEquals(32, fields[2].length());
                assertEquals(2, fields[3].length());
                assertTrue(fields[4].startsWith(base) && fields[4].length() == base.length() + 2);
            }
        } finally {
            for (File log : logs) log.delete();
        }
    }
}
