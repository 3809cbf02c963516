/*
 * Checks GWAValidator against the conforming sample and against copies of it, each with one
 * substring swapped, written to a JUnit temporary folder by abgewandelt. The tests check the batch
 * entry point's stderr lines and report files, the schema check's boolean result and its
 * IOException, and that each of four edits fails the delivery-agreement check.
 */
package beispiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GWAValidatorTest {
	
	private static final String KONFORM = "beispiele/gwa-konform.xml";
	
	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();
	
	/** Kopie des konformen Beispiels im temporären Ordner, mit ersetztem Wert */
	private Path abgewandelt(String name, String alt, String neu) throws IOException {
		String text = Files.readString(Path.of(KONFORM));
		// Fails early if the sample lacks the substring, because replace would then return the
		// text unchanged and the copy would stay conforming.
		assertTrue(alt, text.contains(alt));
		return Files.writeString(ordner.getRoot().toPath().resolve(name), text.replace(alt, neu));
	}
	
	@Test
	public void stapellaufMeldetJedesDokument() throws Exception {
		Path konform = Files.copy(Path.of(KONFORM), ordner.getRoot().toPath().resolve("konform.xml"));
		Path verstoss = abgewandelt("verstoss.gwa", ">GWA<", ">GWB<");
		// Month 13 must make this copy fail the schema check, as the expected output below
		// requires.
		Path schemafehler = abgewandelt("schemafehler.xml", "<monat>11", "<monat>13");
		String verstossInhalt = Files.readString(verstoss);
		
		// Swaps System.err for a UTF-8 buffer so that main's messages can be compared, and the
		// finally block restores it even if main throws.
		PrintStream stderr = System.err;
		ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
		System.setErr(new PrintStream(ausgabe, true, "UTF-8"));
		try {
			GWAValidator.main(new String[] { konform.toString(), verstoss.toString(), schemafehler.toString() });
		} finally {
			System.setErr(stderr);
		}
		
		// One newline-terminated line per argument, in argument order.
		assertEquals(konform + ": konform zu DatML/RAW und Liefervereinbarung.\n"
				+ verstoss + ": nicht konform zur Liefervereinbarung.\n"
				+ schemafehler + ": nicht konform zu DatML/RAW.\n", ausgabe.toString("UTF-8"));
		assertTrue(Files.exists(konform.resolveSibling("konform.report")));
		// Ohne Endung .xml liegt der Report neben der Eingabe, die unverändert bleibt
		assertTrue(Files.exists(verstoss.resolveSibling("verstoss.gwa.report")));
		assertEquals(verstossInhalt, Files.readString(verstoss));
		assertFalse(Files.exists(schemafehler.resolveSibling("schemafehler.report")));
	}
	
	@Test
	public void schemapruefung() throws Exception {
		GWAValidator validierer = new GWAValidator();
		assertTrue(validierer.validateDocumentSchema(KONFORM));
		assertFalse(validierer.validateDocumentSchema(abgewandelt("a.xml", "<monat>11", "<monat>13").toString()));
		assertThrows(IOException.class, () -> validierer.validateDocumentSchema("beispiele/fehlt.xml"));
	}
	
	@Test
	public void liefervereinbarungJedeRegel() throws Exception {
		GWAValidator validierer = new GWAValidator();
		String report = ordner.getRoot() + "/ergebnis.report";
		assertTrue(validierer.validateDocumentLiefervereinbarung(KONFORM, report));
		
		String zweiteAnzeigeart = "<merkmal name=\"Anzeigeart\">1</merkmal>";
		// Each pair is a sample substring and its replacement, and each edit on its own must break
		// an agreement rule.
		String[][] verstoesse = {
				{ ">GWA<", ">GWB<" },
				{ ">3<", ">4<" },
				{ zweiteAnzeigeart, zweiteAnzeigeart + zweiteAnzeigeart },
				{ ">09162000<", ">0916200<" } };
		for (String[] verstoss : verstoesse) {
			// Every variant reuses v.xml and the same report path, so each pass overwrites the
			// previous files and reads only its own report.
			String eingabe = abgewandelt("v.xml", verstoss[0], verstoss[1]).toString();
			assertFalse(verstoss[1], validierer.validateDocumentLiefervereinbarung(eingabe, report));
			assertTrue(verstoss[1], Files.readString(Path.of(report)).contains("svrl:failed-assert"));
		}
	}
}
