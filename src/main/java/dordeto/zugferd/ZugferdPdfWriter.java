/*
 * Turns an existing PDF into a ZUGFeRD 2 PDF with the EN16931 profile by embedding invoice data
 * taken from the RechnungDto and the ErrorReporter configuration. createZugferdPdf first checks
 * the input file and then calls buildMustangInvoice, which maps seller, buyer, dates, payment
 * terms and positions into a mustang Invoice. It then loads the input through the exporter,
 * attaches that invoice and exports to {number}_zugferd.pdf in a folder named after the sanitized
 * invoice number. The three constructor arguments are the only shared state, and the static
 * helpers nz, parseDate and nvl turn null strings and unparsable dates into empty strings and
 * fallbacks.
 */
package dordeto.zugferd;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import org.mustangproject.BankDetails;
import org.mustangproject.Contact;
import org.mustangproject.Invoice;
import org.mustangproject.Item;
import org.mustangproject.Product;
import org.mustangproject.TradeParty;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporterFromA1;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporterFromA3;

import dordeto.ErrorReporter;
import dordeto.dto.DataFileLoader;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.fromTemplate.DateParser;
import dordeto.util.Logger;
import dordeto.ui.PriceCalculator;
import dordeto.ui.UblInvoiceWriter;

/**
 * Erzeugt aus einem vorhandenen PDF ein ZUGFeRD-2-PDF (Profil EN16931) in PDF/A-3.
 * Die Rechnungsdaten kommen direkt aus dem RechnungDto und werden in ein
 * org.mustangproject.Invoice uebertragen.
 */
public final class ZugferdPdfWriter {

	/**
	 * Used here only as a source of configuration values, properties and the producer name.
	 */
	private ErrorReporter settings;
	private RechnungDto invoiceDto;

	/**
	 * Pfad zum bereits erzeugten Eingangs-PDF, das in PDF/A-3 ueberfuehrt wird.
	 */
	private String inputPath;

	public ZugferdPdfWriter(ErrorReporter settings, RechnungDto invoiceDto, String inputPath) {
		this.settings = settings;
		this.invoiceDto = invoiceDto;
		this.inputPath = inputPath;
	}

	/**
	 * Erzeugt aus dem vorhandenen PDF (inputPath) ein PDF/A-3 mit eingebetteten
	 * ZUGFeRD-Daten und schreibt es als {nr}_zugferd.pdf in den Ordner der Rechnung.
	 * @return Pfad der erzeugten PDF-Datei
	 */
	@SneakyThrows
	public final String createZugferdPdf() {
		// With @SneakyThrows the checked IOExceptions thrown below reach the caller without a
		// throws clause; a missing, non-regular or zero-byte input stops the run before any
		// invoice data is built.
		File input = new File(inputPath);
		if (!input.isFile() || input.length() == 0) {
			Logger.log("Zugferd: Eingangs-PDF fehlt oder ist leer: " + inputPath);
			throw new IOException("Eingangs-PDF fehlt oder ist leer: " + inputPath);
		}

		Logger.log("Zugferd.1: Rechnungsdaten aufbereiten (EN16931, ZUGFeRD 2)");
		Invoice zugInvoice;
		// Mapping errors are logged and rethrown unchanged, before any folder or output file is
		// created.
		try {
			zugInvoice = buildMustangInvoice();
		} catch (RuntimeException e) {
			Logger.log("Zugferd: Rechnungsdaten fehlerhaft: " + e);
			throw e;
		}

		// The folder is relative to the working directory and uses the sanitized, trimmed number,
		// while the file name inside it uses the trimmed number as is; the result of mkdirs is not
		// checked, so a failure only surfaces at export.
		String fileNameBase = DataFileLoader.sanitize(invoiceDto.getRechnungsNummerOhneSonderzeichen().trim());
		String folder = fileNameBase + File.separator;
		new File(folder).mkdirs();
		String outPdf = folder + invoiceDto.getRechnungsNummerOhneSonderzeichen().trim() + "_zugferd.pdf";

		// Starts as null so the finally block closes only an exporter that was created but not
		// successfully exported.
		ZUGFeRDExporterFromA3 exporter = null;
		try {
			Logger.log("Zugferd.2: lade " + inputPath + " (PDF/A-3)");
			try {
			// The producer is the configured name plus a fixed suffix and the creator is the
			// operating-system user; all builder calls are chained before load reads the input
			// file.
			exporter = new ZUGFeRDExporterFromA1()
					// Abweichungen der Eingangs-PDF von PDF/A nicht als Fehler behandeln.
					.ignorePDFAErrors()
					.setProducer(settings.producerName(10) + " V2.10.66")
					.setCreator(System.getProperty("user.name"))
					.setZUGFeRDVersion(2)
					.setProfile("EN16931")
					.load(inputPath);
			} catch (IOException e) {
				Logger.log("Zugferd: Laden/PDF-A-3 fehlgeschlagen: " + e);
				throw e;
			}

			Logger.log("Zugferd.3: ZUGFeRD-Daten anhaengen");
			try {
				exporter.setTransaction(zugInvoice);
			} catch (IOException e) {
				Logger.log("Zugferd: setTransaction fehlgeschlagen: " + e);
				throw e;
			}

			Logger.log("Zugferd.4: speichere " + outPdf);
			try {
				exporter.export(outPdf);
				exporter = null; // nach erfolgreichem Export kein close() mehr
			} catch (IOException e) {
				Logger.log("Zugferd: export fehlgeschlagen: " + e);
				throw e;
			}
		} finally {
			// Bei jedem Abbruch vor export() keine Datei-Handles verwaist lassen.
			if (exporter != null) {
				try { exporter.close(); } catch (IOException e) { Logger.log("Zugferd: close: " + e); }
			}
		}

		// Export can return without an exception yet leave nothing usable, so the output is
		// checked again for existence and non-zero size.
		File out = new File(outPdf);
		if (!out.isFile() || out.length() == 0) {
			Logger.log("Zugferd: Ausgabedatei fehlt oder ist leer: " + outPdf);
			throw new IOException("Ausgabedatei fehlt oder ist leer: " + outPdf);
		}

		Logger.log("Zugferd.5: fertig");
		return outPdf;
	}

	private Invoice buildMustangInvoice() {
		TradeParty seller = new TradeParty(
				nz(settings.getConfig().getZugferdOrgname()),
				nz(settings.getConfig().getZugferdStr()),
				nz(settings.getConfig().getZugferdPlz()),
				nz(settings.getConfig().getZugferdOrt()),
				UblInvoiceWriter.countryIsoCode(nz(settings.getConfig().getZugferdLand())));
		// Identifikatoren nur mit Wert setzen.
		String sellerTaxId = nz(settings.getConfig().getZugferdTaxId()).trim();
		String sellerVatId = nz(settings.getConfig().getZugferdVatId()).trim();
		// Empty identifiers are skipped rather than added as blank values.
		if (!sellerTaxId.isEmpty()) seller.addTaxID(sellerTaxId);
		if (!sellerVatId.isEmpty()) seller.addVATID(sellerVatId);
		// Spaces are removed from IBAN and BIC, so "12 34 56" becomes "123456"; without an IBAN no
		// bank details are added even if a BIC or holder is set.
		String sellerIban = nz(invoiceDto.getBankdatenKonto()).replace(" ", "").trim();
		if (!sellerIban.isEmpty()) {
			String sellerBic = nz(invoiceDto.getBankdatenBlz()).replace(" ", "").trim();
			BankDetails bank = sellerBic.isEmpty() ? new BankDetails(sellerIban) : new BankDetails(sellerIban, sellerBic);
			String sellerBankInhaber = nz(invoiceDto.getBankdatenInhaber()).trim();
			if (!sellerBankInhaber.isEmpty()) {
				bank.setAccountName(sellerBankInhaber);
			}
			seller.addBankDetails(bank);
		}
		// Ansprechpartner nur setzen, wenn mindestens ein Feld gefuellt ist.
		String sellerContactName = nz(settings.getProperty("xrechnung.steller_9")).trim();
		String sellerContactMail = nz(settings.getProperty("xrechnung.steller_10")).trim();
		String sellerContactTel = nz(settings.getProperty("xrechnung.steller_11")).trim();
		// Contact takes name, telephone and mail in that order; one non-empty value is enough, and
		// the others are passed as empty strings.
		if (!sellerContactName.isEmpty() || !sellerContactMail.isEmpty() || !sellerContactTel.isEmpty()) {
			seller.setContact(new Contact(sellerContactName, sellerContactTel, sellerContactMail));
		}

		// The buyer comes from the DTO's customer fields, and its country goes through the same
		// ISO mapping as the seller's.
		TradeParty buyer = new TradeParty(
				nz(invoiceDto.getKundenName1()),
				nz(invoiceDto.getKundenStrasse()),
				nz(invoiceDto.getKundenPlz()),
				nz(invoiceDto.getKundenOrt()),
				UblInvoiceWriter.countryIsoCode(nz(invoiceDto.getKundenLand())));
		String buyerMail = nz(invoiceDto.getKundenMail()).trim();
		if (!buyerMail.isEmpty()) buyer.setEmail(buyerMail);
		String buyerRef = nz(invoiceDto.getKundennummer()).trim();
		if (!buyerRef.isEmpty()) buyer.setID(buyerRef);

		// Currency is fixed to EUR; missing or unparsable issue and due dates become the current
		// date, and the delivery date falls back to the issue date, so an empty service start
		// together with an empty issue date both end up as today.
		Invoice inv = new Invoice()
				.setNumber(invoiceDto.getRechnungsNummer())
				.setCurrency("EUR")
				.setIssueDate(parseDate(invoiceDto.getRechnungsDatum()))
				.setDueDate(parseDate(invoiceDto.getRechnungsZahlenBis()))
				.setDeliveryDate(nvl(DateParser.parse(nz(invoiceDto.getRechnungsLeistungAb())), parseDate(invoiceDto.getRechnungsDatum())))
				.setSender(seller)
				.setRecipient(buyer);

		String zahlvorschlag = nz(invoiceDto.getRechnungsZahlvorschlag()).trim();
		if (!zahlvorschlag.isEmpty()) {
			// Zahlungsbedingung nur mit Text setzen.
			inv.setPaymentTermDescription(zahlvorschlag);
		}

		// Every position is taxed at this single invoice-wide VAT rate.
		BigDecimal mwstProzent = invoiceDto.getBetragMwstSatz().toBigDecimal();
		// Only the exact value "NETTO" selects net pricing; any other value, including a different
		// case, treats stored prices as gross.
		boolean netto = settings.getConfig().getPreisart().equals("NETTO");
		for (RechnungspositionDto position : (List<RechnungspositionDto>) invoiceDto.getRechnungsPositionen()) {
			Product product = new Product(
					nz(position.getName()),
					"",
					UblInvoiceWriter.unitCode(nz(position.getEinheit())),
					mwstProzent);
			// Nur setzen, wenn die Position eine Kennung hat.
			String posKennung = nz(position.getKennung()).trim();
			if (!posKennung.isEmpty()) {
				product.setSellerAssignedID(posKennung);
			}
			// In gross mode the price is passed with the VAT rate to PriceCalculator.convertPrice
			// and the result is used as the net unit price; the quantity comes from the position's
			// factor.
			TmBetrag einzelPreisNetto = netto ? position.getPreis()
					: PriceCalculator.convertPrice(invoiceDto.getBetragMwstSatz(), position.getPreis());
			inv.addItem(new Item(product, einzelPreisNetto.toBigDecimal(), position.getFaktor().toBigDecimal()));
		}
		return inv;
	}

	/**
	 * Lets the callers trim and test for emptiness without meeting null.
	 */
	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Null becomes an empty string before parsing, and any null result from DateParser yields the
	 * current date.
	 */
	private static Date parseDate(String ddMMyyyy) {
		return nvl(DateParser.parse(nz(ddMMyyyy)), new Date());
	}

	private static Date nvl(Date value, Date fallback) {
		return value == null ? fallback : value;
	}
}
