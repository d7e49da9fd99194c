/*
 * Writes a one-page PDF with PDFBox and runs ZugferdPdfWriter over it with the shared test
 * invoice. The settings add zugferd.* sender keys and preisart BRUTTO. The output is read back
 * with ZUGFeRDInvoiceImporter to check number, sender, recipient, items, units and net prices.
 * Output lands in a folder named after the cleaned invoice number in the working directory, which
 * is deleted after each test. A missing or empty input PDF must throw IOException and create no
 * folder.
 */
package dordeto.zugferd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mustangproject.Invoice;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableItem;
import org.mustangproject.ZUGFeRD.ZUGFeRDInvoiceImporter;

import dordeto.ErrorReporter;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.ui.UblInvoiceWriterTest;

class ZugferdPdfWriterTest {

	/**
	 * Relative, so it resolves against the working directory, not the temp dir.
	 */
	private static final Path ORDNER = Path.of("RE20240001");

	@TempDir
	Path dir;

	@AfterEach
	void ordnerLoeschen() throws IOException {
		if (Files.exists(ORDNER)) {
			try (var pfade = Files.walk(ORDNER)) {
				// Reverse order deletes files before the directories that hold them.
				pfade.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	@Test
	void bruttoPreiseKommenNettoInsZugferdPdf() throws Exception {
		Path pdf = dir.resolve("rechnung.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage seite = new PDPage();
			doc.addPage(seite);
			try (PDPageContentStream text = new PDPageContentStream(doc, seite)) {
				text.beginText();
				text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
				text.newLineAtOffset(50, 700);
				text.showText("Rechnung RE-2024/0001");
				text.endText();
			}
			doc.save(pdf.toFile());
		}
		RechnungDto r = UblInvoiceWriterTest.rechnung("01.03.2024");
		((RechnungspositionDto) r.getRechnungsPositionen().get(0)).setPreis(new TmBetrag(119, 0));

		String aus = new ZugferdPdfWriter(new ErrorReporter(einstellungen()), r, pdf.toString()).createZugferdPdf();
		// The result path is the folder, then the cleaned number with the suffix _zugferd.pdf.
		assertEquals(ORDNER.resolve("RE20240001_zugferd.pdf").toString(), aus);

		Invoice inv = new ZUGFeRDInvoiceImporter(aus).extractInvoice();
		assertEquals("RE-2024/0001", inv.getNumber());
		// The sender comes from the zugferd.* keys, not from xrechnung.steller, and "Deutschland"
		// becomes DE.
		assertEquals(List.of("ZF Verkauf GmbH", "Marktweg 2", "54321", "Köln", "DE", "DE999999999"), List.of(inv.getSender().getName(),
				inv.getSender().getStreet(), inv.getSender().getZIP(), inv.getSender().getLocation(), inv.getSender().getCountry(), inv.getSender().getVATID()));
		assertEquals("Müller & Söhne <KG>", inv.getRecipient().getName());
		IZUGFeRDExportableItem[] items = inv.getZFItems();
		assertEquals(2, items.length);
		assertEquals(List.of("Beratung", "HUR", "Kabel", "C62"), List.of(items[0].getProduct().getName(), items[0].getProduct().getUnit(),
				items[1].getProduct().getName(), items[1].getProduct().getUnit()));
		assertEquals(0, new BigDecimal("100.00").compareTo(items[0].getPrice()), items[0].getPrice().toString());
		// The second item's gross 10 becomes 10 / 1.19 = 8.403, that is 8.40.
		assertEquals(0, new BigDecimal("8.40").compareTo(items[1].getPrice()), items[1].getPrice().toString());
		// compareTo ignores scale, so 2.5 matches a quantity stored as 2.50.
		assertEquals(0, new BigDecimal("2.5").compareTo(items[0].getQuantity()));
	}

	@Test
	void fehlendesOderLeeresEingangsPdfGibtIOException() throws Exception {
		Path leer = Files.createFile(dir.resolve("leer.pdf"));
		for (Path eingang : List.of(dir.resolve("fehlt.pdf"), leer)) {
			assertThrows(IOException.class, () -> new ZugferdPdfWriter(new ErrorReporter(einstellungen()),
					UblInvoiceWriterTest.rechnung(""), eingang.toString()).createZugferdPdf());
		}
		// Neither failure may leave the output folder behind.
		assertFalse(Files.exists(ORDNER));
	}

	private static Properties einstellungen() {
		Properties p = UblInvoiceWriterTest.einstellungen("0", "0");
		p.setProperty("zugferd.orgname", "ZF Verkauf GmbH");
		p.setProperty("zugferd.str", "Marktweg 2");
		p.setProperty("zugferd.plz", "54321");
		p.setProperty("zugferd.ort", "Köln");
		p.setProperty("zugferd.land", "Deutschland");
		p.setProperty("zugferd.taxid", "");
		p.setProperty("zugferd.vatid", "DE999999999");
		// Marks the positions' prices as gross, which the first test relies on.
		p.setProperty("preisart", "BRUTTO");
		p.setProperty("producer.name", "dordeto");
		return p;
	}
}
