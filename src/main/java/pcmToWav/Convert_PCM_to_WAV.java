package pcmToWav;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.sun.media.sound.WaveFileReader;
import com.sun.media.sound.WaveFileWriter;

public class Convert_PCM_to_WAV {   
	
    public static void main (String[] argv) throws Exception, IOException {
    	
    	String fifoName="/tmp/arcSoxConvert.pipe";
    	String pcmFileName="";
    	  			
    	try {

    		@SuppressWarnings("resource")
			BufferedReader fifo = new BufferedReader(new FileReader(fifoName));
    		
    		while (true) {
/*  			infinite loop:
    			always read the next file name from the FIFO and convert it in place	*/
    			
    			pcmFileName = fifo.readLine();
    			if (pcmFileName != null) {
    				System.out.printf ("Read from FIFO .. wavFileName %s lenght %d \n",pcmFileName,pcmFileName.length());
    			
	                if (pcmFileName.equals("quit")) {
						break;
					}

	                try {
	                	convertPCMtoWAV(pcmFileName); 	// write to wav file
	                } catch (Exception e) {
	                	System.out.printf ("Could not convert %s: %s \n",pcmFileName,e.getCause());	// go on with the next file
	                }
    			}
    		}

    	} catch (Exception e) {
    	    throw new RuntimeException(e);
    	}
    }
    
    
    public static void convertPCMtoWAV(String inFileName) throws Exception, IOException {

    	AudioInputStream audioIn = null;
    	File convertedFile = null;
    	
		try {
			File inFile = new File(inFileName);		// source file for conversion 
			if (!inFile.exists()) {
				System.out.printf ("File Does not Exists %s \n",inFileName);
				return;						// back to do the while loop in main()
			}
			
			String convertedFileName = inFile.getName(); // temporary file; the original is replaced once conversion is done
			convertedFile = File.createTempFile("new_", convertedFileName);	// created with a random name, never through an existing link
					
			WaveFileReader reader = new WaveFileReader();
			audioIn = reader.getAudioInputStream(inFile);	// we got the PCM file as audio input stream

			AudioFormat.Encoding ENCODING = AudioFormat.Encoding.ULAW;
			Float sampleRate = 8000.0F;
			Integer sampleSizeInBits = 8;
			Integer Channels = 1;
			Integer frameSizeInBytes = 1;
			Float frameRate = 8000.0F;
			Boolean bigEndian = false;

			AudioFormat streamFormat = new AudioFormat(
					ENCODING, 
					sampleRate.floatValue() , 		// 8000
					sampleSizeInBits.intValue() ,	// 8
					Channels.intValue() , 			// mono
					frameSizeInBytes.intValue() , 	// 1
					frameRate.floatValue() ,		// 8000
					bigEndian.booleanValue()		// false
					);
			AudioInputStream convertedAis = AudioSystem.getAudioInputStream(streamFormat, audioIn);
			WaveFileWriter writer = new WaveFileWriter(); // create WAV file
			writer.write(convertedAis, AudioFileFormat.Type.WAVE, convertedFile); // write WAV file

			audioIn.close();
			
			File outFile = new File(inFileName);
			
			moveFile(convertedFile,outFile);
			
			return;

		} catch (Exception e) {
			if (convertedFile != null) convertedFile.delete();
		    throw new RuntimeException(e);
		} finally {
			if (audioIn != null) audioIn.close();
		}
	}
	    
    private static void copyFile(File source, File destination) throws IOException {

		try {
	        Files.copy(source.toPath(), destination.toPath(),		
	                StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
		    throw new RuntimeException(e);
		}
		return;
    }

    private static void moveFile(File source, File destination) throws IOException {
    	
		try {
			
			Files.move(source.toPath(), destination.toPath(),StandardCopyOption.REPLACE_EXISTING);
			
		} catch (Exception e) {
		    throw new RuntimeException(e); 
		}
		return;
    }
}
