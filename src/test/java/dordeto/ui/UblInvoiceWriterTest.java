/*
 * Feeds a RechnungDto and settings to UblInvoiceWriter.buildInvoiceXml and checks the resulting
 * UBL XML. The settings are first stored to a properties file and loaded through
 * ErrorReporter.load. The XML is parsed namespace-aware and searched by local name in the
 * aggregate (cac) and basic (cbc) namespaces. Settings use positional keys xrechnung.steller_1 to
 * 11 and xrechnung.zahldat_1 to 6; zahldat_1 switches direct debit and steller_8 switches
 * small-business mode. einstellungen and rechnung are public so other tests can build the same
 * invoice.
 */
package dordeto.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import dordeto.ErrorReporter;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;

public class UblInvoiceWriterTest {

	/**
	 * element() searches this namespace and texte() the next one, so each name must be looked up
	 * in the namespace it is written in.
	 */
	private static final String CAC = "urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2";
	private static final String CBC = "urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2";

	@TempDir
	static Path ordner;

	@Test
	void ueberweisungMitUmsatzsteuerIdUndZweiPositionen() throws Exception {
		Element root = parse(einstellungen("0", "0"), rechnung("01.03.2024"));
		// The invoice number loses its dash and slash; get(0) is taken because further cbc:ID
		// elements follow in the document.
		assertEquals("RE20240001", texte(root, "ID").get(0));
		// German day.month.year dates are written as ISO year-month-day.
		assertEquals(List.of("2024-03-15"), texte(root, "IssueDate"));
		assertEquals(List.of("2024-03-29"), texte(root, "DueDate"));
		assertEquals(List.of("2024-03-01"), texte(root, "ActualDeliveryDate"));

		Element steller = element(root, "AccountingSupplierParty");
		// The second Name is the contact from steller_9, found because the search reaches nested
		// elements of the party.
		assertEquals(List.of("Steller GmbH", "Hans Steller"), texte(steller, "Name"));
		// The country setting "Deutschland" is written as the code DE.
		assertEquals(List.of("Hauptstr. 1", "12345", "München", "DE"), List.of(texte(steller, "StreetName").get(0),
				texte(steller, "PostalZone").get(0), texte(steller, "CityName").get(0), texte(steller, "IdentificationCode").get(0)));
		// The mail from steller_10 serves as both EndpointID and ElectronicMail.
		assertEquals(List.of("info@steller.de", "info@steller.de", "030 123"),
				List.of(texte(steller, "EndpointID").get(0), texte(steller, "ElectronicMail").get(0), texte(steller, "Telephone").get(0)));
		// All cbc:ID values of the supplier in document order; with transfer the middle one is the
		// VAT scheme, and the second test shows the creditor ID in its place.
		assertEquals(List.of("0", "VAT", "FC"), texte(steller, "ID"));
		// VAT ID from steller_6, then the tax number from steller_7.
		assertEquals(List.of("DE123456789", "12/345/67890"), texte(steller, "CompanyID"));
		// No legal form text while small-business mode is "0".
		assertEquals(List.of(), texte(steller, "CompanyLegalForm"));

		Element kunde = element(root, "AccountingCustomerParty");
		// The parse only succeeds, and the text only matches, if the writer escapes the ampersand
		// and angle brackets.
		assertEquals(List.of("Müller & Söhne <KG>", "Müller & Söhne <KG>"), List.of(texte(kunde, "Name").get(0), texte(kunde, "RegistrationName").get(0)));
		assertEquals(List.of("Ring 5", "1010", "Wien", "AT", "kunde@example.at"), List.of(texte(kunde, "StreetName").get(0),
				texte(kunde, "PostalZone").get(0), texte(kunde, "CityName").get(0), texte(kunde, "IdentificationCode").get(0), texte(kunde, "EndpointID").get(0)));

		// With direct debit off, the code is 58; the second test gets 59.
		assertEquals(List.of("58"), texte(root, "PaymentMeansCode"));
		// "*" matches every cbc element in the account: the account ID from zahldat_3, then the
		// name from zahldat_2.
		assertEquals(List.of("DE02120300000000202051", "Steller GmbH"), texte(element(root, "PayeeFinancialAccount"), "*"));
		assertNull(element(root, "PaymentMandate"));

		NodeList zeilen = root.getElementsByTagNameNS(CAC, "InvoiceLine");
		assertEquals(2, zeilen.getLength());
		Element z1 = (Element) zeilen.item(0), z2 = (Element) zeilen.item(1);
		// The first line has the item ID "A-1"; the second line's blank ID " " leaves no item ID
		// element, hence one ID fewer.
		assertEquals(List.of("1", "A-1", "S", "VAT"), texte(z1, "ID"));
		assertEquals(List.of("2", "S", "VAT"), texte(z2, "ID"));
		// The unit "Stunden" is written as HUR and "Stk" as C62.
		assertEquals("HUR", ((Element) z1.getElementsByTagNameNS(CBC, "InvoicedQuantity").item(0)).getAttribute("unitCode"));
		assertEquals("C62", ((Element) z2.getElementsByTagNameNS(CBC, "InvoicedQuantity").item(0)).getAttribute("unitCode"));
		// Quantity comes from the faktor, the line amount from summe and the price from preis, all
		// with two decimals and a dot.
		assertEquals(List.of("2.50", "200.00", "80.00", "Beratung"), List.of(texte(z1, "InvoicedQuantity").get(0),
				texte(z1, "LineExtensionAmount").get(0), texte(z1, "PriceAmount").get(0), texte(z1, "Name").get(0)));
		assertEquals(List.of("3.00", "30.00", "10.00", "19.00"), List.of(texte(z2, "InvoicedQuantity").get(0),
				texte(z2, "LineExtensionAmount").get(0), texte(z2, "PriceAmount").get(0), texte(z2, "Percent").get(0)));

		Element steuer = element(root, "TaxTotal");
		// TaxAmount appears in the total and its one subtotal, both 43.70.
		assertEquals(List.of("43.70", "43.70"), texte(steuer, "TaxAmount"));
		assertEquals(List.of("230.00", "19.00"), List.of(texte(steuer, "TaxableAmount").get(0), texte(steuer, "Percent").get(0)));
		// All cbc totals in document order: net 230.00 twice, then gross 273.70, then 0.00 and 0,
		// and gross again.
		assertEquals(List.of("230.00", "230.00", "273.70", "0.00", "0", "273.70"), texte(element(root, "LegalMonetaryTotal"), "*"));
	}

	@Test
	void lastschriftUndKleinunternehmerOhneLieferdatum() throws Exception {
		RechnungDto r = rechnung("");
		r.setKundenLand("Niederlande");
		// Both switches on: direct debit and small-business mode.
		Element root = parse(einstellungen("1", "1"), r);
		assertEquals("NL", texte(element(root, "AccountingCustomerParty"), "IdentificationCode").get(0));
		assertEquals(List.of("59"), texte(root, "PaymentMeansCode"));
		// The mandate carries the reference from zahldat_4 and the debited account from zahldat_6.
		assertEquals(List.of("MANDAT-7", "DE44500105175407324931"), texte(element(root, "PaymentMandate"), "ID"));
		assertNull(element(root, "PayeeFinancialAccount"));
		// An empty service date leaves out the whole Delivery element.
		assertNull(element(root, "Delivery"));

		Element steller = element(root, "AccountingSupplierParty");
		assertEquals(List.of("0", "DE98ZZZ09999999999", "FC"), texte(steller, "ID"));
		// Index 1 is the second cbc:ID, the creditor ID from zahldat_5, tagged with schemeID SEPA.
		assertEquals("SEPA", ((Element) steller.getElementsByTagNameNS(CBC, "ID").item(1)).getAttribute("schemeID"));
		// In small-business mode the VAT ID is dropped and only the tax number remains.
		assertEquals(List.of("12/345/67890"), texte(steller, "CompanyID"));
		assertEquals(List.of("Kein Ausweis von Umsatzsteuer, da Kleinunternehmer gemäß § 19 UStG"), texte(steller, "CompanyLegalForm"));
	}

	private static Element parse(Properties p, RechnungDto r) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// The settings reach the writer only through this file and ErrorReporter.load.
		Path datei = ordner.resolve("dordeto.properties");
		try (Writer w = Files.newBufferedWriter(datei)) {
			p.store(w, null);
		}
		String xml = UblInvoiceWriter.buildInvoiceXml(ErrorReporter.load(datei.toString()), r);
		// Namespace awareness is needed, or getElementsByTagNameNS finds nothing.
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private static Element element(Element in, String name) {
		// Returns null when the element is absent, which the assertNull checks rely on.
		return (Element) in.getElementsByTagNameNS(CAC, name).item(0);
	}

	private static List<String> texte(Element in, String name) {
		List<String> texte = new ArrayList<>();
		// All descendants with that name in document order, including those inside nested
		// elements.
		NodeList l = in.getElementsByTagNameNS(CBC, name);
		for (int i = 0; i < l.getLength(); i++) {
			texte.add(l.item(i).getTextContent());
		}
		return texte;
	}

	/**
	 * Array index i becomes key suffix i + 1.
	 */
	public static Properties einstellungen(String lastschrift, String kleinunternehmer) {
		Properties p = new Properties();
		String[] steller = { "Steller GmbH", "Hauptstr. 1", "12345", "München", "Deutschland", "DE123456789", "12/345/67890",
				kleinunternehmer, "Hans Steller", "info@steller.de", "030 123" };
		String[] zahldat = { lastschrift, "Steller GmbH", "DE02120300000000202051", "MANDAT-7", "DE98ZZZ09999999999", "DE44500105175407324931" };
		for (int i = 0; i < steller.length; i++) {
			p.setProperty("xrechnung.steller_" + (i + 1), steller[i]);
		}
		for (int i = 0; i < zahldat.length; i++) {
			p.setProperty("xrechnung.zahldat_" + (i + 1), zahldat[i]);
		}
		return p;
	}

	/**
	 * Positions 80 × 2.50 = 200 and 10 × 3 = 30 give net 230; 19 % of that is 43.70, so gross is
	 * 273.70.
	 */
	public static RechnungDto rechnung(String leistungAb) {
		RechnungDto r = new RechnungDto();
		r.setRechnungsNummer("RE-2024/0001");
		r.setRechnungsDatum("15.03.2024");
		r.setRechnungsZahlenBis("29.03.2024");
		r.setRechnungsLeistungAb(leistungAb);
		r.setKundenName1("Müller & Söhne <KG>");
		r.setKundenStrasse("Ring 5");
		r.setKundenPlz("1010");
		r.setKundenOrt("Wien");
		r.setKundenLand("Österreich");
		r.setKundenMail("kunde@example.at");
		r.setBetragNetto(new TmBetrag(230, 0));
		r.setBetragMwstSatz(new TmBetrag(19, 0));
		r.setBetragMwst(new TmBetrag(43, 70));
		r.setBetragBrutto(new TmBetrag(273, 70));
		r.getRechnungsPositionen().add(position("Beratung", "A-1", "Stunden", new TmBetrag(80, 0), new TmBetrag(2, 50), new TmBetrag(200, 0)));
		r.getRechnungsPositionen().add(position("Kabel", " ", "Stk", new TmBetrag(10, 0), new TmBetrag(3, 0), new TmBetrag(30, 0)));
		return r;
	}

	/**
	 * TmBetrag(a, b) holds whole units and hundredths, as in 2.50 for the quantity.
	 */
	private static RechnungspositionDto position(String name, String kennung, String einheit, TmBetrag preis, TmBetrag faktor, TmBetrag summe) {
		RechnungspositionDto p = new RechnungspositionDto();
		p.setName(name);
		p.setKennung(kennung);
		p.setEinheit(einheit);
		p.setPreis(preis);
		p.setFaktor(faktor);
		p.setSumme(summe);
		return p;
	}
}
