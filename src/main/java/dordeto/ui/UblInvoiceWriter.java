/*
 * Builds the XML text of a UBL invoice by filling a fixed template whose placeholders, such as
 * "#BT-1#", are swapped in turn with String.replace. Values come from the RechnungDto (number,
 * dates, customer, lines, totals) and from reporter properties named "xrechnung.steller_*"
 * (seller) and "xrechnung.zahldat_*" (payment). Optional blocks are chosen first: the delivery
 * date, the VAT ID or the small-business notice, and direct debit or transfer. Each block gets its
 * own placeholders filled and is then put into the template. Helpers turn dates, countries and
 * units into the formats the XML needs and escape text values.
 */
package dordeto.ui;

import java.util.List;
import java.util.Locale;

import dordeto.ErrorReporter;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;

/**
 * Erzeugt den XML-Inhalt einer Rechnung im UBL-Format nach den Vorgaben
 * der <em>XRechnung</em>.
 */
public final class UblInvoiceWriter {

	/**
	 * baut aus den Rechnungsdaten und den XRechnung-Einstellungen das XML auf.
	 * 
	 * @return (String) den XML-Inhalt.
	 * @param reporter
	 *							liefert die Einstellungen zu Rechnungssteller und
	 *							Zahlungsdaten.
	 * @param rechnung
	 *							Daten des aktuellen Kunden, inkl.
	 *							Rechnungskopf.
	 */
	public static String buildInvoiceXml(ErrorReporter reporter,
			RechnungDto rechnung) {
		
    // The template holds every placeholder once, except "#BT-27#" (supplier name and registration
    // name) and "#BT-43#" (endpoint and contact mail). String.replace swaps every occurrence, so
    // one call fills both places. Totals ("#summen#") come before the invoice lines
    // ("#rechnungspositionen#"), so the TaxTotal and LegalMonetaryTotal elements are written ahead
    // of the InvoiceLine elements.
    String xml = ""
        + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<Invoice xmlns=\"urn:oasis:names:specification:ubl:schema:xsd:Invoice-2\" "
        + "xmlns:cac=\"urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2\" "
        + "xmlns:cec=\"urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2\" "
        + "xmlns:cbc=\"urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2\">\n"

        // BT-24 / BT-23 = CustomizationID + ProfileID => Rechnung als EN 16931
        + "  <cbc:CustomizationID>urn:cen.eu:en16931:2017#compliant#urn:xeinkauf.de:kosit:xrechnung_3.0</cbc:CustomizationID>\n"
        + "  <cbc:ProfileID>urn:fdc:peppol.eu:2017:poacc:billing:01:1.0</cbc:ProfileID>\n"
        + "  <cbc:ID>#BT-1#</cbc:ID>\n"
        + "  <cbc:IssueDate>#BT-2#</cbc:IssueDate>\n"
        + "  <cbc:DueDate>#BT-9#</cbc:DueDate>\n"
        + "  <cbc:InvoiceTypeCode>380</cbc:InvoiceTypeCode>\n"
        + "  <cbc:DocumentCurrencyCode>EUR</cbc:DocumentCurrencyCode>\n"
        + "  <cbc:BuyerReference>0</cbc:BuyerReference>\n"
        
        // Verkäufer:
        + "  <cac:AccountingSupplierParty>\n"
        + "    <cac:Party>\n"
        + "      <cbc:EndpointID schemeID=\"EM\">#BT-43#</cbc:EndpointID>\n"
        + "      <cac:PartyIdentification>\n"
        + "        <cbc:ID>0</cbc:ID>\n"
        + "      </cac:PartyIdentification>\n"
        + "#Zahlungsinfo_1#"
        + "      <cac:PartyName>\n"
        + "        <cbc:Name>#BT-27#</cbc:Name>\n"
        + "      </cac:PartyName>\n"
       + "      <cac:PostalAddress>\n"
        + "        <cbc:StreetName>#BT-35#</cbc:StreetName>\n"
        + "        <cbc:CityName>#BT-37#</cbc:CityName>\n"
        + "        <cbc:PostalZone>#BT-38#</cbc:PostalZone>\n"
        + "        <cac:Country>\n"
        + "          <cbc:IdentificationCode>#BT-40#</cbc:IdentificationCode>\n"
        + "        </cac:Country>\n"
        + "      </cac:PostalAddress>\n"
       
        + "#Umsatzsteuer-ID_1#"
        + "      <cac:PartyTaxScheme>\n"
        + "        <cbc:CompanyID>#BT-32#</cbc:CompanyID>\n"
        + "        <cac:TaxScheme>\n"
        + "          <cbc:ID>FC</cbc:ID>\n"
        + "        </cac:TaxScheme>\n"
        + "      </cac:PartyTaxScheme>\n"
        + "      <cac:PartyLegalEntity>\n"
        + "        <cbc:RegistrationName>#BT-27#</cbc:RegistrationName>\n"
        + "#Umsatzsteuer-ID_2#"
        + "      </cac:PartyLegalEntity>\n"    
        + "      <cac:Contact>\n"
        + "        <cbc:Name>#BT-41#</cbc:Name>\n"
        + "        <cbc:Telephone>#BT-42#</cbc:Telephone>\n"
        + "        <cbc:ElectronicMail>#BT-43#</cbc:ElectronicMail>\n"
        + "      </cac:Contact>\n"

        + "    </cac:Party>\n"
        + "  </cac:AccountingSupplierParty>\n"		
			      
        // Käufer:
        + "  <cac:AccountingCustomerParty>\n"
        + "    <cac:Party>\n"
        + "      <cbc:EndpointID schemeID=\"EM\">#BT-49#</cbc:EndpointID>\n"
        + "      <cac:PartyName>\n"
        + "        <cbc:Name>#BT-44#</cbc:Name>\n"
        + "      </cac:PartyName>\n"
        + "      <cac:PostalAddress>\n"
        + "        <cbc:StreetName>#BT-50#</cbc:StreetName>\n"
        + "        <cbc:CityName>#BT-52#</cbc:CityName>\n"
        + "        <cbc:PostalZone>#BT-53#</cbc:PostalZone>\n"
        + "        <cac:Country>\n"
        + "          <cbc:IdentificationCode>#BT-55#</cbc:IdentificationCode>\n"
        + "        </cac:Country>\n"
        + "      </cac:PostalAddress>\n"
        + "      <cac:PartyLegalEntity>\n"
        + "        <cbc:RegistrationName>#BT-44#</cbc:RegistrationName>\n"
        + "      </cac:PartyLegalEntity>\n"
        + "    </cac:Party>\n"
        + "  </cac:AccountingCustomerParty>\n"

        // optionale Lieferdaten
        + "#Lieferdatum#"
         
        //BT-91 nur bei Mandat wird er benötigt!!!!
        + "#Zahlungsinfo_2#"
        
        + "#summen#"
        + " #rechnungspositionen#"
        + "</Invoice>";
    
    // The invoice number is put in without escapeXml; only its getter's cleaned form is used.
    xml = xml
    	.replace( "#BT-1#", rechnung.getRechnungsNummerOhneSonderzeichen());
    // Both dates must be in day.month.year form with two-digit day and month; reformatDate turns
    // "31.12.2013" into "2013-12-31".
    xml = xml.replace("#BT-2#", reformatDate(rechnung.getRechnungsDatum()));
    xml = xml.replace("#BT-9#", reformatDate(rechnung.getRechnungsZahlenBis()));
    // The delivery block is left out only when the start date is exactly empty.
    xml = xml.replace("#Lieferdatum#",
        rechnung.getRechnungsLeistungAb().isEmpty()
            ? ""
            : (""
            + "  <cac:Delivery>\n"
            + "    <cbc:ActualDeliveryDate>#BT-72#</cbc:ActualDeliveryDate>\n"
            + "  </cac:Delivery>\n")
              .replace("#BT-72#", reformatDate(rechnung.getRechnungsLeistungAb())));
    // Customer text is escaped so that characters such as "&" in a name keep the XML well-formed.
    // If a getter returns null, escapeXml passes the null on and String.replace throws
    // NullPointerException.
    xml = xml.replace("#BT-44#", escapeXml(rechnung.getKundenName1()));
    xml = xml.replace("#BT-50#", escapeXml(rechnung.getKundenStrasse()));
    xml = xml.replace("#BT-53#", escapeXml(rechnung.getKundenPlz()));
    xml = xml.replace("#BT-52#", escapeXml(rechnung.getKundenOrt()));
    String kundenLand = rechnung.getKundenLand();
    // The country is not escaped; countryIsoCode returns an ISO code or a two-character cut of the
    // input.
    xml = xml.replace("#BT-55#", countryIsoCode(kundenLand));
    xml = xml.replace("#BT-49#", escapeXml(rechnung.getKundenMail()));
    
    // Seller properties map as steller_1 name, steller_2 street, steller_3 postal code, steller_4
    // city and steller_5 country. A missing property gives null and makes the replace call throw.
    xml = xml.replace("#BT-27#", escapeXml(reporter.getProperty("xrechnung.steller_1")));
    xml = xml.replace("#BT-35#", escapeXml(reporter.getProperty("xrechnung.steller_2")));
    xml = xml.replace("#BT-38#", escapeXml(reporter.getProperty("xrechnung.steller_3")));
    xml = xml.replace("#BT-37#", escapeXml(reporter.getProperty("xrechnung.steller_4")));
    xml = xml.replace("#BT-40#", countryIsoCode(reporter.getProperty("xrechnung.steller_5")));
    
    // Holds "#BT-31#" until the branch below decides whether the block is filled from steller_6 or
    // dropped.
    String umsatzsteuerIdBlock = "      <cac:PartyTaxScheme>\n"
        + "        <cbc:CompanyID>#BT-31#</cbc:CompanyID>\n"
        + "        <cac:TaxScheme>\n"
		+ "          <cbc:ID>VAT</cbc:ID>\n"
        + "        </cac:TaxScheme>\n"
        + "      </cac:PartyTaxScheme>";
    
    // Goes inside PartyLegalEntity in place of "#Umsatzsteuer-ID_2#", but only for small
    // businesses.
    String kleinunternehmerHinweis = 
        "        <cbc:CompanyLegalForm>Kein Ausweis von Umsatzsteuer, da Kleinunternehmer gemäß § 19 UStG</cbc:CompanyLegalForm>\n" 
        ;
    
    // Kleinunternehmer: kein Umsatzsteuer-Block, stattdessen der Hinweis nach § 19 UStG
    if (reporter.getProperty("xrechnung.steller_8")!=null && reporter.getProperty("xrechnung.steller_8").equals("1")/*Klein*/) {
  	  // With steller_8 equal to "1", the VAT scheme block is left out and only the notice remains.
  	  // The null check comes first so that an unset property falls through to the else branch.
  	  umsatzsteuerIdBlock = "";
    } else {
  	  // For every other seller, including one with no steller_8, the notice is dropped and the VAT
  	  // ID from steller_6 fills the block.
  	  kleinunternehmerHinweis = "";

  	  umsatzsteuerIdBlock = umsatzsteuerIdBlock.replace("#BT-31#", escapeXml(reporter.getProperty("xrechnung.steller_6")));
    }
    
    // These replacements must run after the branch above, because both strings are changed there.
    xml = xml.replace("#Umsatzsteuer-ID_1#", umsatzsteuerIdBlock);
    xml = xml.replace("#Umsatzsteuer-ID_2#", kleinunternehmerHinweis);
    // The company ID under the "FC" tax scheme comes from steller_7 and is written in both
    // branches.
    xml = xml.replace("#BT-32#", escapeXml(reporter.getProperty("xrechnung.steller_7")));
    
    // Contact name, mail and phone come from steller_9, steller_10 and steller_11. The mail also
    // fills the supplier EndpointID, since "#BT-43#" appears twice.
    xml = xml.replace("#BT-41#", escapeXml(reporter.getProperty("xrechnung.steller_9")));
    xml = xml.replace("#BT-43#", escapeXml(reporter.getProperty("xrechnung.steller_10")));
    xml = xml.replace("#BT-42#", escapeXml(reporter.getProperty("xrechnung.steller_11")));

    String glaeubigerIdBlock = "";
    String zahlungsmittelBlock = "";
    // When zahldat_1 equals "1", the invoice uses direct debit (code 59) and also carries the
    // creditor ID. Any other value, or no value, gives a transfer (code 58) to the payee account.
    if (reporter.getProperty("xrechnung.zahldat_1")!=null && reporter.getProperty("xrechnung.zahldat_1").equals("1")/*Bankeinzug*/) {
    	glaeubigerIdBlock +=  ""
    	      + "      <cac:PartyIdentification>\n"
    	      + "        <cbc:ID schemeID=\"SEPA\">#BT-90#</cbc:ID>\n"
    	      + "      </cac:PartyIdentification>";
    	// The creditor ID comes from zahldat_5. This block goes into the supplier Party after the
    	// fixed PartyIdentification.
    	glaeubigerIdBlock = glaeubigerIdBlock.replace("#BT-90#", escapeXml(reporter.getProperty("xrechnung.zahldat_5")));
	        
	    String inhalt =  ""
				+ "  <cac:PaymentMeans>\n"				
				+ "    <cbc:PaymentMeansCode>59</cbc:PaymentMeansCode>\n"			
				+ "    <cac:PaymentMandate>\n"	
				+ "      <cbc:ID>#BT-89#</cbc:ID>\n"	
				+ "      <cac:PayerFinancialAccount>\n"
				+ "        <cbc:ID>#BT-91#</cbc:ID>\n"
				+ "      </cac:PayerFinancialAccount>\n"
				+ "    </cac:PaymentMandate>\n"
				+ "\n"				
		    	+ "  </cac:PaymentMeans>";

    	// zahldat_4 fills the mandate ID and zahldat_6 fills the payer account.
    	inhalt = inhalt.replace("#BT-89#", escapeXml(reporter.getProperty("xrechnung.zahldat_4")));
    	inhalt = inhalt.replace("#BT-91#", escapeXml(reporter.getProperty("xrechnung.zahldat_6")));
	     
	     zahlungsmittelBlock += inhalt;
	    
    } else {
    	String inhalt =  ""
    			+ "  <cac:PaymentMeans>\n"
		        + "    <cbc:PaymentMeansCode>58</cbc:PaymentMeansCode>\n"
		        + "    <cac:PayeeFinancialAccount>\n"
		        + "      <cbc:ID>#BT-84#</cbc:ID>\n"
		        + "      <cbc:Name>#BT-85#</cbc:Name>\n"
		        + "    </cac:PayeeFinancialAccount>\n"
		        + "  </cac:PaymentMeans>\n";
    	// zahldat_3 fills the payee account ID and zahldat_2 fills the account name. No creditor
    	// ID block is written in this case, so glaeubigerIdBlock stays empty.
    	inhalt = inhalt.replace("#BT-84#", escapeXml(reporter.getProperty("xrechnung.zahldat_3")));
    	inhalt = inhalt.replace("#BT-85#", escapeXml(reporter.getProperty("xrechnung.zahldat_2")));
    	zahlungsmittelBlock = inhalt;
    }
    // "#Zahlungsinfo_1#" sits inside the supplier Party, and "#Zahlungsinfo_2#" sits after the
    // delivery block and before the totals.
    xml = xml.replace("#Zahlungsinfo_1#", glaeubigerIdBlock);
    xml = xml.replace("#Zahlungsinfo_2#", zahlungsmittelBlock);

    String optionalePositionen = "";
    // laufende Positionsnummer
    int positionsNummer = 0;
    // The list is cast without a check. Lines are numbered 1, 2, 3… in list order, because the
    // counter is raised before each line is built.
    for (RechnungspositionDto rechnungsposition : (List<RechnungspositionDto>) rechnung.getRechnungsPositionen()) {
    	positionsNummer++;
	      String positionKennung = "";
	      // A Kennung that is empty or only whitespace leaves out SellersItemIdentification. The
	      // escaped value is written untrimmed.
	      if (!rechnungsposition.getKennung().trim().isEmpty()) {
	      	positionKennung = ""
	           + "      <cac:SellersItemIdentification>\n"
	           + "        <cbc:ID>" + escapeXml(rechnungsposition.getKennung()) + "</cbc:ID>\n"
	           + "      </cac:SellersItemIdentification>\n";
	      } 
	      // Unknown unit names become "C62", the same code as "Stück".
	      String einheit = unitCode(rechnungsposition.getEinheit());
	      // Every line gets the invoice-wide VAT rate under category "S", so mixed rates cannot
	      // appear.
	      TmBetrag mwstSatz = rechnung.getBetragMwstSatz();
	      String position = "  <cac:InvoiceLine>\n"
	        + "    <cbc:ID>" + positionsNummer + "</cbc:ID>\n"
	        + "    <cbc:InvoicedQuantity unitCode=\"" + einheit + "\">"
	        + rechnungsposition.getFaktor().toPunktstring() + "</cbc:InvoicedQuantity>\n"
	        + "    <cbc:LineExtensionAmount currencyID=\"EUR\">"
	        + rechnungsposition.getSumme().toPunktstring() + "</cbc:LineExtensionAmount>\n"
	        + "    <cac:Item>\n"
	        + "      <cbc:Name>" + escapeXml(rechnungsposition.getName()) + "</cbc:Name>\n"
	        + positionKennung
	        + "      <cac:ClassifiedTaxCategory>\n"
	        + "        <cbc:ID>S</cbc:ID>\n"
	        + "        <cbc:Percent>" + mwstSatz.toPunktstring() + "</cbc:Percent>\n"
	        + "        <cac:TaxScheme>\n"
	        + "          <cbc:ID>VAT</cbc:ID>\n"
	        + "        </cac:TaxScheme>\n"
	        + "      </cac:ClassifiedTaxCategory>\n"
	        + "    </cac:Item>\n"
	        + "    <cac:Price>\n"
	        + "      <cbc:PriceAmount currencyID=\"EUR\">"
	        + rechnungsposition.getPreis().toPunktstring() + "</cbc:PriceAmount>\n"
	        + "    </cac:Price>\n"
	        + "  </cac:InvoiceLine>\n";
	     // Line blocks are joined in order; an empty list leaves the placeholder replaced by
	     // nothing.
	     optionalePositionen += position;
    }
    xml = xml.replace("#rechnungspositionen#", optionalePositionen);
    
    // Summen
    String sum =  ""
    + "  <cac:TaxTotal>\n"
    + "    <cbc:TaxAmount currencyID=\"EUR\">#BT-110#</cbc:TaxAmount>\n"
    + "    <cac:TaxSubtotal>\n"
    + "      <cbc:TaxableAmount currencyID=\"EUR\">#BT-116#</cbc:TaxableAmount>\n"
    + "      <cbc:TaxAmount currencyID=\"EUR\">#BT-110#</cbc:TaxAmount>\n"
    + "      <cac:TaxCategory>\n"
    + "        <cbc:ID>S</cbc:ID>\n"
    + "        <cbc:Percent>#BT-119#</cbc:Percent>\n"
    + "        <cac:TaxScheme>\n"
    + "          <cbc:ID>VAT</cbc:ID>\n"
    + "        </cac:TaxScheme>\n"
    + "      </cac:TaxCategory>\n"
    + "    </cac:TaxSubtotal>\n"
    + "  </cac:TaxTotal>\n"
    + "  <cac:LegalMonetaryTotal>\n"
    + "    <cbc:LineExtensionAmount currencyID=\"EUR\">#BT-106#</cbc:LineExtensionAmount>\n"
    + "    <cbc:TaxExclusiveAmount currencyID=\"EUR\">#BT-116#</cbc:TaxExclusiveAmount>\n"
    + "    <cbc:TaxInclusiveAmount currencyID=\"EUR\">#BT-112#</cbc:TaxInclusiveAmount>\n"
    + "    <cbc:AllowanceTotalAmount currencyID=\"EUR\">0.00</cbc:AllowanceTotalAmount>\n"
    + "    <cbc:PrepaidAmount currencyID=\"EUR\">0</cbc:PrepaidAmount>\n"
    + "    <cbc:PayableAmount currencyID=\"EUR\">#BT-112#</cbc:PayableAmount>\n"      
    + "  </cac:LegalMonetaryTotal>\n"
    + "";
           
	       // The tax amount fills both TaxAmount elements. The net amount fills TaxableAmount,
	       // TaxExclusiveAmount and LineExtensionAmount. The gross amount fills TaxInclusiveAmount
	       // and PayableAmount, which agrees with the fixed zero allowance and zero prepaid
	       // amounts.
	       sum = sum.replace("#BT-110#", rechnung.getBetragMwst().toPunktstring());
	       sum = sum.replace("#BT-116#", rechnung.getBetragNetto().toPunktstring());
	       sum = sum.replace("#BT-119#", rechnung.getBetragMwstSatz().toPunktstring());
	       sum = sum.replace("#BT-106#", rechnung.getBetragNetto().toPunktstring());
	       sum = sum.replace("#BT-112#", rechnung.getBetragBrutto().toPunktstring());
	       xml = xml.replace("#summen#", sum);

     return xml;
	}

	/**
	 * Reads fixed positions, not a pattern: day from 0–2, month from 3–5 and year from 6–10. For
	 * "31.12.2013" this gives "31", "12" and "2013". Input shorter than 10 characters throws
	 * StringIndexOutOfBoundsException, and nothing checks the separators.
	 */
	private static String reformatDate(String datum) {
    // <cbc:IssueDate>2021-02-02</cbc:IssueDate>
		// 01234567890
		// 31.12.2013
		// 01234567890
    // 2013-12-31 
		String day   = datum.substring(0, 2);
    String month = datum.substring(3, 5);
    String year  = datum.substring(6, 10);
    return year + "-" + month + "-" + day;
  } 

  /**
   * masks the characters reserved in XML within a text value.
   */
  private static String escapeXml(String text) {
    // A null value is passed on unchanged, so the caller's replace call gets null.
    if (text == null) {
      return null;
    }
    // The ampersand must be replaced first. Otherwise the "&" in the entities added later would be
    // escaped again, for example "<" would become "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }
  
  /**
   * converts if possible a given country name to an international ISO country code.
   *  
   * @param kundenLand
   *            (String) Country name / code
   * @return (String) country ISO code
   */
  public static String countryIsoCode(String kundenLand) {
    // Matching uses the upper-cased name. "Österreich" gives AT and "Schweiz" gives CH, a German
    // country name gives its ISO code (e.g. "Niederlande" gives NL), names shorter than 2
    // characters give DE, and anything else, such as a code, gives its first two letters.
    // A null argument throws NullPointerException.
    String land = kundenLand.toUpperCase();
    // First tries an exact, case-insensitive match of the trimmed input against each ISO country's
    // German display name. So "niederlande " finds NL before any of the fallbacks below run.
    for (String code : Locale.getISOCountries()) {
      if (new Locale("", code).getDisplayCountry(Locale.GERMAN).equalsIgnoreCase(kundenLand.trim())) {
        return code;
      }
    }
    // These contains checks also catch longer names that include the country word, which the exact
    // match above would miss.
    if (land.contains("ÖSTER")) {
      return "AT";
    } else if (land.contains("SCHWEIZ")) {
      return "CH";
    } else if (land.length() < 2) {
      return "DE";
    }
    // The fallback uses the upper-cased but untrimmed input, so "fra" gives "FR" and "de" gives
    // "DE".
    return land.substring(0, 2);
  }

	/**
	 * finds for a given local (German) unit name the appropriated international
	 * code name. 
	 * 
	 * @param einheit
	 * 							(String) local unit name
	 * @return (String) UBL related unit code
	 */
	public static String unitCode(String einheit) {
	    // Compares the whole name case-insensitively, and the first match wins. A null unit throws
	    // NullPointerException at this first call.
	    if (einheit.equalsIgnoreCase("Stück"))
	    	  return "C62";
	    if (einheit.equalsIgnoreCase("Minuten"))
	    	  return "MIN";
	    if (einheit.equalsIgnoreCase("Stunden"))
	    	  return "HUR";
	    if (einheit.equalsIgnoreCase("Überstunden"))
	    	  return "OT"; // overtime hour
	    if (einheit.equalsIgnoreCase("Betriebsstunden"))
	    	  return "RH"; // oper. hour
	    if (einheit.equalsIgnoreCase("Tage"))
	    	  return "DAY";
	    if (einheit.equalsIgnoreCase("Arbeitstage"))
	    	  return "E49";
	    if (einheit.equalsIgnoreCase("Monate"))
	    	  return "MON";
	    if (einheit.equalsIgnoreCase("Quartale"))
	    	  return "QAN"; // quarter of a year
	    if (einheit.equalsIgnoreCase("Jahre"))
	    	  return "ANN";

	    // Mass, volume and area units follow.
	    if (einheit.equalsIgnoreCase("Liter"))
	    	  return "LTR";
	    if (einheit.equalsIgnoreCase("Milligramm"))
	    	  return "MGM";
	    if (einheit.equalsIgnoreCase("Gramm"))
	    	  return "GRM";
	    if (einheit.equalsIgnoreCase("Kilogramm"))
	    	  return "KGM";
	    if (einheit.equalsIgnoreCase("Tonnen"))
	    	  return "TNE"; // metric ton 1 tonne (SI)
	    if (einheit.equalsIgnoreCase("Kubikmeter"))
	   	  return "MTQ"; // cubic meter
	    if (einheit.equalsIgnoreCase("Quadratmeter"))
	     	  return "MTK"; // square meter
	    if (einheit.equalsIgnoreCase("Quadratkilometer"))
	     	  return "KMK"; // square kilometer
	    if (einheit.equalsIgnoreCase("Hektar"))
	     	  return "H18"; // hectare
		// Length units are matched by their full German names; "Zoll/Inch" must be written with
		// the slash.
		if (einheit.equalsIgnoreCase("Millimeter"))
    	  return "MMT";
		if (einheit.equalsIgnoreCase("Zentimeter"))
    	  return "CMT";
		if (einheit.equalsIgnoreCase("Meter"))
    	  return "MTR";
		if (einheit.equalsIgnoreCase("Zoll/Inch"))
    	  return "INH";
		if (einheit.equalsIgnoreCase("Kilometer"))
    	  return "KMT";
		
		// The energy and page units must include the bracketed part exactly as written.
		if (einheit.equalsIgnoreCase("Kilowattstunde (kWh)"))
    	  return "KWH";	
	    if (einheit.equalsIgnoreCase("Seiten (Druckerzeugnisse)"))
	    	  return "ZP"; // page
	
	    // Any name not listed above, including an empty string, falls back to the piece code.
	    return "C62"; // one
	  }
}
