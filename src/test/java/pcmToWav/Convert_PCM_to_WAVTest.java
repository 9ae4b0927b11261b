/*
 * Tests the PCM-to-WAV converter end to end on temporary 16-bit WAV files. The first test writes a
 * list of file names and a final "quit" to a fixed command path, runs main, and checks that the
 * valid file was rewritten in place as 8-bit u-law. It also checks that main went on past a
 * rejected and a missing entry and left no "new_" files behind. The second test checks that a
 * rejected file raises an exception and keeps its original bytes.
 */
package pcmToWav;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Test;

public class Convert_PCM_to_WAVTest {

    /**
     * Command file read by main; the file is deleted after each test.
     */
    private final Path fifo = Path.of("/tmp/arcSoxConvert.pipe");

    // 16-bit little-endian mono PCM WAV of the given samples
    private static File pcmWav(float rate, short... samples) throws Exception {
        // Two bytes per sample, low byte first, so 1000 (0x03E8) becomes 0xE8, 0x03.
        byte[] data = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            data[2 * i] = (byte) samples[i];
            data[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        File file = File.createTempFile("pcm", ".wav");
        file.deleteOnExit();
        // Frame length equals the sample count because each mono 16-bit frame holds one sample.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, samples.length),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    @After
    public void removeFifo() throws Exception {
        Files.deleteIfExists(fifo);
    }

    @Test(timeout = 10000) // fails rather than hangs when quit does not end main
    public void mainConvertsEachNamedFileInPlaceUntilQuit() throws Exception {
        File wav = pcmWav(8000F, (short) 0, (short) 1000, (short) -1000, (short) 32000, (short) -32000);
        File bad = pcmWav(16000F, (short) 1);
        // Deleting first means Files.write creates a new file rather than writing into whatever
        // was left at this path.
        Files.deleteIfExists(fifo);
        // The order matters: the rejected file and the missing path come before "quit", so main
        // must survive both to reach it.
        Files.write(fifo, List.of(bad.getPath(), wav.getPath(), wav.getPath() + ".missing", "quit"));

        Convert_PCM_to_WAV.main(new String[0]);

        AudioInputStream in = AudioSystem.getAudioInputStream(wav);
        AudioFormat format = in.getFormat();
        assertEquals(AudioFormat.Encoding.ULAW, format.getEncoding());
        assertEquals(8000F, format.getSampleRate(), 0F);
        assertEquals(1, format.getChannels());
        assertEquals(8, format.getSampleSizeInBits());
        // Five input samples give five output bytes, one per sample.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xCE, (byte) 0x4E, (byte) 0x80, (byte) 0x00},
                in.readAllBytes());
        in.close();
        // Any leftover "new_" file for either input fails the test, including one from the
        // rejected conversion.
        assertEquals(0, new File(System.getProperty("java.io.tmpdir")).list(
                (dir, name) -> name.startsWith("new_") && (name.endsWith(wav.getName()) || name.endsWith(bad.getName()))).length);
    }

    @Test
    public void unconvertibleFileThrowsAndIsLeftUnchanged() throws Exception {
        File wav = pcmWav(16000F, (short) 1, (short) 2);
        // Snapshot taken so the file can be shown unchanged after the failed call.
        byte[] before = Files.readAllBytes(wav.toPath());

        assertThrows(RuntimeException.class, () -> Convert_PCM_to_WAV.convertPCMtoWAV(wav.getPath()));
        assertArrayEquals(before, Files.readAllBytes(wav.toPath()));
    }
}
