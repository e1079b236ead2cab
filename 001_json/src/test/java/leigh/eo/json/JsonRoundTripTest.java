/*
 * Checks that two EOs written one after another into one byte stream by JsonOutput come back one
 * per read from JsonInput, and that a further read fails with EOFException.
 */
package leigh.eo.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import leigh.eo.EO;

import org.junit.jupiter.api.Test;

class JsonRoundTripTest {
	@Test
	void eosWrittenBackToBackAreReadOneAtATime() throws IOException {
		final EO first = new EO();
		// The text holds a non-ASCII letter, quotes, both braces and a backslash, so the read must
		// get past braces inside a string and keep a multibyte character intact.
		first.setValue("text", "Zoë wrote \"}{\\");
		final EO second = new EO();
		second.setValue("count", 42);
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final JsonOutput out = new JsonOutput(bytes);
		out.writeEo(first);
		out.writeEo(second);

		final JsonInput in = new JsonInput(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("Zoë wrote \"}{\\", in.readEo().getValueString("text"));
		assertEquals(42, in.readEo().getValueInteger("count"));
		assertThrows(EOFException.class, in::readEo);
	}
}
