package beispiel;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.TeeDestination;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

import org.xml.sax.SAXException;

public class GWAValidator {
	
	public static String XSTATISTIK_SCHEMA = "resources/xstatistik-nachrichten.xsd";
	public static String VALIDATOR_XSLT_FILE = "resources/gwaschematronvalidierer.xsl";
	
	private SchemaFactory schemaFactory;
	private Schema schema;
	private Validator validator;
	
	private Processor processor;
	private DocumentBuilder documentBuilder;
	private XsltCompiler xsltCompiler;
	private XsltExecutable xsltValidator;
	
	
	public GWAValidator() throws SaxonApiException, SAXException {
		// Schema aufbauen
		this.schemaFactory =
				SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// Both resource paths are relative, and a missing or invalid file makes the constructor
		// throw.
		this.schema = this.schemaFactory.newSchema(new StreamSource(XSTATISTIK_SCHEMA));
		
		// Prozessor und kompiliertes Validierungs-XSLT als Basis für Transformationen
		this.processor = new Processor(false);
		this.xsltCompiler = this.processor.newXsltCompiler();
		this.xsltValidator = this.xsltCompiler.compile(new StreamSource(VALIDATOR_XSLT_FILE));
		
		// Initiale Konfiguration des XML-Parsers
		this.documentBuilder = this.processor.newDocumentBuilder();
	}
	
	/**
	 * Validiere statistisches XML-Dokument gegen XStatistik-Datenaustauschformat
	 * 
	 * Diese Methode nutzt die Java-Funktion zur Validierung gegen die
	 * XStatistik-Datenaustauschformate.
	 * 
	 * @param pathInputFile Pfad zum GWA-Dokument
	 * @return true - Validierung gegen Schema erfolgreich; false - sonst
	 * @throws IOException 
	 */
	public boolean validateDocumentSchema(String pathInputFile) throws IOException {
		try {
			// The Schema is reused; a fresh Validator is created for every document.
			this.validator = this.schema.newValidator();
			// Keine externen DTDs/Entities im Eingabedokument auflösen
			this.validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			this.validator.validate(new StreamSource(pathInputFile));
			return true;
		} catch (SAXException e){
			// Only a SAXException means invalid; an unreadable or missing file raises IOException
			// to the caller instead of returning false.
			return false;
		}
		
	}
	
	/**
	 * Validiere statistisches XML-Dokument gegen Liefervereinbarung 
	 * 
	 * Diese Methode nutzt ein Schematron-Validierungs-XSLT
	 * zur Validierung gegen Liefervereinbarungen.
	 * 
	 * @param pathInputFile Pfad zum GWA-Dokument
	 * @param pathOutputFile Pfad zum Output
	 * @return true - keine failed-assert im Ergebnisbaum, d.h. Validierung erfolgreich, 
	 *         false - sonst
	 */
	public boolean validateDocumentLiefervereinbarung(
			String pathInputFile, String pathOutputFile) throws SaxonApiException {
		
		XdmNode xdmSource = this.documentBuilder.build(new File(pathInputFile));

		// A new transformer per call, while the compiled stylesheet is shared.
		XsltTransformer transformer = this.xsltValidator.load();
		transformer.setInitialContextNode(xdmSource);
		
		XdmDestination resultAsTree = new XdmDestination();
		Serializer resultAsFile = this.processor.newSerializer(new File(pathOutputFile));
		resultAsFile.setOutputProperty(Serializer.Property.INDENT,"yes");

		// The tee lets one transformation both write the indented report file and keep the tree
		// searched below, without a second pass.
		transformer.setDestination(new TeeDestination(resultAsTree, resultAsFile));
		transformer.transform();
		
		XdmSequenceIterator failedAsserts =
		       resultAsTree.getXdmNode().axisIterator(
		                    Axis.DESCENDANT,
		                    new QName("http://purl.oclc.org/dsdl/svrl", "failed-assert")
		       );
		
		// Only svrl:failed-assert nodes count as failures; any other SVRL output, or an empty
		// result, still yields true.
		return !failedAsserts.hasNext();
	}
	
	
	/**
	 * @param args Statistische XML-Dokumente, die nacheinander geprüft werden
	 * @throws SaxonApiException 
	 * @throws IOException 
	 */
	public static void main(String[] args) throws SaxonApiException, SAXException, IOException {
		GWAValidator validierer = new GWAValidator();
		
		for (String inputFilename : args){
			
			// Format String für Output-Files: Der Output liegt im selben
			// Pfad wie der Input und hat ebenfalls denselben Dateinamen, nur
			// mit Endung .report statt .xml (ohne .xml wird .report angehängt)
			String outputFilename = inputFilename.replaceFirst("(\\.xml)?$", ".report");
			
			
			if (validierer.validateDocumentSchema(inputFilename)){
				// Runs only after the schema check passed, so schema-invalid files get no report.
				if (validierer.validateDocumentLiefervereinbarung(inputFilename, outputFilename)){
				    System.err.println(inputFilename + ": konform zu DatML/RAW und Liefervereinbarung.");
				} else {
				    System.err.println(inputFilename + ": nicht konform zur Liefervereinbarung.");				
				}
			} else {
			    System.err.println(inputFilename + ": nicht konform zu DatML/RAW.");
			}
		}
	}
}
