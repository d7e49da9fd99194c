/*
 * Starts the program and shows the main window: main reads the settings, points the log, the data
 * folder and the database at their configured places, and builds the window on the Swing event
 * thread. The constructor loads the invoices into a check-box list and the objects into the
 * reporter's data, and the static access methods at the end each forward to one private action
 * that reads data and appends lines through zeile to the read-only output area. The invoice list
 * and the rechnungen field share their index order, which the export actions rely on to map
 * checked rows back to invoices.
 */
package dordeto;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import dordeto.dto.BestandDto;
import dordeto.dto.DataFileLoader;
import dordeto.dto.DateiDto;
import dordeto.dto.DbParamDto;
import dordeto.dto.DokumentDto;
import dordeto.dto.KundeDto;
import dordeto.dto.LagerDto;
import dordeto.dto.LagerbewegungDto;
import dordeto.dto.LieferantDto;
import dordeto.dto.LieferungDto;
import dordeto.dto.LiefpositionDto;
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.dto.VertragsabrechnungDto;
import dordeto.dto.VertragslastschriftDto;
import dordeto.dto.database.BestandTable;
import dordeto.dto.database.DatabaseConnection;
import dordeto.dto.database.DateienTable;
import dordeto.dto.database.DbParamsTable;
import dordeto.dto.database.DictRposTable;
import dordeto.dto.database.DokumentTable;
import dordeto.dto.database.KundeDao;
import dordeto.dto.database.LagerDao;
import dordeto.dto.database.LagerbewegungDao;
import dordeto.dto.database.LieferantDao;
import dordeto.dto.database.LieferungTable;
import dordeto.dto.database.LiefpositionTable;
import dordeto.dto.database.ObjektTable;
import dordeto.dto.database.RechnungDao;
import dordeto.dto.database.VertragsabrechnungDao;
import dordeto.dto.database.VertragslastschriftDao;
import dordeto.ui.CheckBoxItem;
import dordeto.ui.CheckBoxListOwner;
import dordeto.ui.UblInvoiceWriter;
import dordeto.util.Logger;
import dordeto.zugferd.ZugferdPdfWriter;

/**
 * Hauptfenster: acht Knoepfe, die Rechnungsliste mit Haken und ein Ausgabefeld.
 */
public class MainFrame extends JFrame {

	private final ErrorReporter reporter;
	private final CheckBoxListOwner rechnungsListe = new CheckBoxListOwner();
	private final JTextArea ausgabe = new JTextArea(30, 80);
	/**
	 * Index i of this list is row i of rechnungsListe; only rechnungenLaden sets both, so the two
	 * stay aligned.
	 */
	private List<RechnungDto> rechnungen = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		// Settings come from dordeto.properties in the working directory; if it cannot be read,
		// the program stops here with the IOException.
		ErrorReporter reporter = ErrorReporter.load(ErrorReporter.SETTINGS_FILE);
		Logger.setLogFile(reporter.getProperty("log.file"));
		DataFileLoader.setDataDir(reporter.getProperty("data.dir"));
		// The connection is opened before the frame, whose constructor already loads invoices and
		// objects; schliessen closes it again.
		DatabaseConnection.open(reporter.getProperty("db.url"));
		// Swing components are created and shown on the event dispatch thread.
		SwingUtilities.invokeLater(() -> new MainFrame(reporter).setVisible(true));
	}

	public MainFrame(ErrorReporter reporter) {
		super("dordeto");
		this.reporter = reporter;
		// Closing the window does nothing by itself, so only the window listener added next can
		// react; schliessen closes the database connection before disposing the frame.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseRelay(this));
		// One row of eight equal cells, filled in the order the buttons are added.
		JPanel knoepfe = new JPanel(new GridLayout(1, 8));
		knoepfe.add(knopf("Rechnungen", new FirstActionRelay(this)));
		knoepfe.add(knopf("XRechnung", new SecondActionRelay(this)));
		knoepfe.add(knopf("ZUGFeRD", new ThirdActionRelay(this)));
		knoepfe.add(knopf("Stammdaten", new FourthActionRelay(this)));
		knoepfe.add(knopf("Belege", new FifthActionRelay(this)));
		knoepfe.add(knopf("Verträge", new SixthActionRelay(this)));
		knoepfe.add(knopf("Lager", new SeventhActionRelay(this)));
		knoepfe.add(knopf("Lohnsteuer", new EighthActionRelay(this)));
		ausgabe.setEditable(false);
		getContentPane().add(knoepfe, BorderLayout.NORTH);
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(rechnungsListe),
				new JScrollPane(ausgabe)), BorderLayout.CENTER);
		// Invoices load first, then the objects go into the reporter's shared data, which
		// stammdatenZeigen later streams without reloading.
		rechnungenLaden();
		reporter.getData().setObjekte(ObjektTable.loadObjekte());
		pack();
	}

	private static JButton knopf(String text, java.awt.event.ActionListener relay) {
		JButton button = new JButton(text);
		button.addActionListener(relay);
		return button;
	}

	private void zeile(Object... felder) {
		// Each field goes through String.valueOf, so null prints as "null" and an exception as its
		// toString; e.g. zeile("Kunde", "K1", null) appends "Kunde | K1 | null".
		ausgabe.append(Arrays.stream(felder).map(String::valueOf).collect(Collectors.joining(" | ")) + "\n");
	}

	private void rechnungenLaden() {
		// Replaces the list and rebuilds the model from it, so all check marks are cleared on each
		// reload.
		rechnungen = RechnungDao.loadRechnungen();
		DefaultListModel<CheckBoxItem> model = new DefaultListModel<>();
		for (RechnungDto r : rechnungen) {
			// Row label: number, date, first customer name and gross amount, separated by single
			// spaces.
			model.addElement(new CheckBoxItem(r.getRechnungsNummer() + " " + r.getRechnungsDatum() + " "
					+ r.getKundenName1() + " " + r.getBetragBrutto()));
		}
		rechnungsListe.setModel(model);
		zeile(rechnungen.size() + " Rechnungen geladen");
	}

	private List<RechnungDto> angehakteRechnungen() {
		List<RechnungDto> angehakt = new ArrayList<>();
		// Walks the model and picks rechnungen.get(i) for each checked row, which holds only while
		// both come from the same load.
		for (int i = 0; i < rechnungsListe.getModel().getSize(); i++) {
			if (rechnungsListe.getModel().getElementAt(i).isSelected()) {
				angehakt.add(rechnungen.get(i));
			}
		}
		// An empty result is still returned; the callers' loops then do nothing and only this line
		// appears.
		if (angehakt.isEmpty()) {
			zeile("Keine Rechnung angehakt");
		}
		return angehakt;
	}

	private void xrechnungSchreiben() {
		for (RechnungDto r : angehakteRechnungen()) {
			try {
				// The number keeps only letters and digits; e.g. "RE-2024/001" gives the file name
				// "RE2024001_xrechnung.xml".
				String nummer = r.getRechnungsNummerOhneSonderzeichen().trim();
				// The folder is the number again after sanitize, which turns any character outside
				// A-Z, a-z, 0-9, dot, underscore and hyphen into "_". A letter such as "Ä"
				// survives in the file name but not in the folder, so "Ä1" is written to
				// "_1/Ä1_xrechnung.xml". Both are relative to the working directory.
				File datei = new File(DataFileLoader.sanitize(nummer), nummer + "_xrechnung.xml");
				// If the folder cannot be made, writeString throws and the catch below reports it.
				datei.getParentFile().mkdirs();
				Files.writeString(datei.toPath(), UblInvoiceWriter.buildInvoiceXml(reporter, r), StandardCharsets.UTF_8);
				zeile("XRechnung", r.getRechnungsNummer(), datei.getPath());
			} catch (Exception e) {
				Logger.log("XRechnung " + r.getRechnungsNummer() + ": " + e);
				zeile("XRechnung fehlgeschlagen", r.getRechnungsNummer(), e);
			}
		}
	}

	private void zugferdSchreiben() {
		for (RechnungDto r : angehakteRechnungen()) {
			// One chooser per checked invoice, opened in the working directory, to pick the
			// invoice's PDF, whose path goes to ZugferdPdfWriter.
			JFileChooser chooser = new JFileChooser(new File("."));
			chooser.setDialogTitle("PDF der Rechnung " + r.getRechnungsNummer());
			// Cancelling skips only this invoice; the loop goes on to the next checked one.
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				zeile("ZUGFeRD abgebrochen", r.getRechnungsNummer());
				continue;
			}
			try {
				// The string createZugferdPdf returns is shown; failures here are only shown in
				// the output area, not logged.
				String datei = new ZugferdPdfWriter(reporter, r, chooser.getSelectedFile().getPath()).createZugferdPdf();
				zeile("ZUGFeRD", r.getRechnungsNummer(), datei);
			} catch (Exception e) {
				zeile("ZUGFeRD fehlgeschlagen", r.getRechnungsNummer(), e);
			}
		}
	}

	private void stammdatenZeigen() {
		// Customers are read fresh on every click, whereas the objects come from the list stored
		// at start.
		for (KundeDto k : KundeDao.loadKunden()) {
			zeile("Kunde", k.getKundennr(), k.getEmpfaenger1(), k.getPlz(), k.getOrt());
		}
		reporter.getData().getEntries().forEach(o -> zeile("Objekt", o.getObjId(), o.getObjTyp(), o.getObjParent(), o.getObjNr()));
	}

	private void belegeZeigen() {
		// The loaders give raw lists, so these casts are unchecked and each element is cast only
		// as the loop reaches it.
		for (DokumentDto d : (List<DokumentDto>) DokumentTable.loadAll()) {
			zeile("Dokument", d.getDocArt(), d.getDocNummer(), d.getDatum(), d.getKundenName1(), d.getBetragBrutto());
			// Positions of each document are indented under it; the raw position list is cast the
			// same way.
			for (RechnungspositionDto p : (List<RechnungspositionDto>) d.getRechnungsPositionen()) {
				zeile("  Position", p.getName(), p.getFaktor(), p.getEinheit(), p.getPreis(), p.getSumme());
			}
		}
		// After all documents come the text modules, files and parameters, each in one pass.
		for (RechnungspositionDto p : (List<RechnungspositionDto>) DictRposTable.loadAll()) {
			zeile("Textbaustein", p.getName(), p.getKennung(), p.getEinheit(), p.getPreis());
		}
		for (DateiDto d : (List<DateiDto>) DateienTable.loadAll()) {
			zeile("Datei", d.getBezeichnung(), d.getPfad(), d.getDatum());
		}
		for (DbParamDto p : (List<DbParamDto>) DbParamsTable.loadAll()) {
			zeile("Parameter", p.getName(), p.getWert());
		}
	}

	private void vertraegeZeigen() {
		// Contract billings first, then the direct debits; no link between the two lists is drawn
		// here.
		for (VertragsabrechnungDto v : VertragsabrechnungDao.loadAll()) {
			zeile("Abrechnung", v.getNummer(), v.getVertragsnummer(), v.getKundenName(), v.getAb(), v.getBis(), v.getBrutto());
		}
		for (VertragslastschriftDto v : VertragslastschriftDao.loadAll()) {
			zeile("Lastschrift", v.getNummer(), v.getVertragsnummer(), v.getInhaber(), v.getIban(), v.getBetrag());
		}
	}

	private void lagerZeigen() {
		// Six passes in a fixed order: stores, stock, movements, suppliers, deliveries, delivery
		// positions.
		for (LagerDto l : LagerDao.loadLager()) {
			zeile("Lager", l.getIdLager(), l.getBez(), l.getParentId());
		}
		for (BestandDto b : (List<BestandDto>) BestandTable.loadAll()) {
			zeile("Bestand", b.getArtikelnummer(), b.getArtikelname(), b.getFaktor(), b.getEinheit(), b.getLagername());
		}
		for (LagerbewegungDto b : LagerbewegungDao.loadLagerbewegungen()) {
			zeile("Bewegung", b.getArtikelnummer(), b.getArtikelname(), b.getAnzahlAlt(), b.getAnzahlNeu(), b.getCreatedt());
		}
		for (LieferantDto l : LieferantDao.loadLieferanten()) {
			zeile("Lieferant", l.getNummer(), l.getLieferantenname(), l.getMail());
		}
		for (LieferungDto l : (List<LieferungDto>) LieferungTable.loadLieferungen()) {
			zeile("Lieferung", l.getIdLieferung(), l.getExternenummer(), l.getLieferdatum(), l.getLieferantenname(), l.getBrutto());
		}
		for (LiefpositionDto p : (List<LiefpositionDto>) LiefpositionTable.loadLiefpositionen()) {
			zeile("Lieferposition", p.getIdLieferung(), p.getArtikelname(), p.getFaktor(), p.getEinheit(), p.getPreis());
		}
	}

	private void lohnsteuerBerechnen() {
		// Each dialog returns null on cancel; a null answer skips the remaining dialogs, and the
		// null class text then ends the method without output.
		String jahrText = JOptionPane.showInputDialog(this, "Jahr (2016 bis 2026)");
		String lohnText = jahrText == null ? null : JOptionPane.showInputDialog(this, "Monatslohn in Euro");
		String klasseText = lohnText == null ? null : JOptionPane.showInputDialog(this, "Steuerklasse (1 bis 6)");
		if (klasseText == null) {
			return;
		}
		int jahr;
		long lohnCent;
		int steuerklasse;
		try {
			jahr = Integer.parseInt(jahrText.trim());
			// A comma is read as decimal point and the value is shifted two places to cents:
			// "2500,5" gives 250050. More than two decimals, e.g. "12,345" giving 1234.5, make
			// longValueExact throw ArithmeticException; text that is no number throws
			// NumberFormatException.
			lohnCent = new BigDecimal(lohnText.trim().replace(',', '.')).movePointRight(2).longValueExact();
			// The tax class is not range-checked here; it goes to the calculator as typed.
			steuerklasse = Integer.parseInt(klasseText.trim());
		} catch (NumberFormatException | ArithmeticException e) {
			zeile("Lohnsteuer: keine Zahl", jahrText, lohnText, klasseText);
			return;
		}
		List<String> meldungen = new ArrayList<>();
		// A throwaway reporter with empty settings, so any getProperty inside a calculator returns
		// null; every report still goes to the log and is also collected for the output below.
		ErrorReporter lauf = new ErrorReporter(new Properties()) {
			@Override
			public void report(String message) {
				super.report(message);
				meldungen.add(message);
			}
		};
		long lohnsteuer;
		long soli;
		// Only years 2016 to 2026 have a branch; each builds the input type its calculator needs,
		// sets period 2 with the monthly wage in cents, the tax class and that year's health rate,
		// and copies the tax and solidarity amounts out of that calculator's result type.
		switch (jahr) {
		case 2016: {
			// Years 2016, 2020, 2022, 2023 and 2025 share dordeto.calc.TaxInput from eingabe and
			// read periodIncomeTax and periodSolidaritySurcharge.
			dordeto.calc.TaxResult r = new dordeto.calc.Calculation(lauf, eingabe(lohnCent, steuerklasse, 1.1)).calculate();
			lohnsteuer = r.periodIncomeTax;
			soli = r.periodSolidaritySurcharge;
			break;
		}
		case 2017: {
			dordeto.tax.calc.TaxInput in = new dordeto.tax.calc.TaxInput();
			in.period = 2;
			in.wage = lohnCent;
			in.taxClass = steuerklasse;
			in.healthRate = 1.1;
			in.childAllowances = new TmBetrag();
			dordeto.tax.calc.TaxResult r = new dordeto.tax.calc.TaxCalculator(lauf, in).calculate();
			lohnsteuer = r.wageTax;
			soli = r.solidarity;
			break;
		}
		case 2018: {
			dordeto.tax.wage.TaxInput in = new dordeto.tax.wage.TaxInput();
			in.period = 2;
			in.wage = lohnCent;
			in.taxClass = steuerklasse;
			in.healthRate = 1.0;
			in.childAllowances = new TmBetrag();
			dordeto.tax.wage.TaxResult r = new dordeto.tax.TaxCalculator(lauf, in).calculate();
			lohnsteuer = r.wageTax;
			soli = r.solidaritySurcharge;
			break;
		}
		case 2019: {
			dordeto.tax.wage.TaxInput in = new dordeto.tax.wage.TaxInput();
			in.period = 2;
			in.wage = lohnCent;
			in.taxClass = steuerklasse;
			in.healthRate = 0.9;
			in.childAllowances = new TmBetrag();
			dordeto.tax.wage.TaxResult r = new dordeto.calculation.TaxCalculation(lauf, in).calculate();
			lohnsteuer = r.wageTax;
			soli = r.solidaritySurcharge;
			break;
		}
		case 2020: {
			dordeto.calc.TaxResult r = new dordeto.h.a.tax.TaxCalculator(lauf, eingabe(lohnCent, steuerklasse, 1.1)).calculate();
			lohnsteuer = r.periodIncomeTax;
			soli = r.periodSolidaritySurcharge;
			break;
		}
		case 2021: {
			dordeto.tax.engine.TaxInput in = new dordeto.tax.engine.TaxInput();
			in.periodType = 2;
			in.wage = lohnCent;
			in.taxClass = steuerklasse;
			in.healthRate = 1.3;
			in.childAllowances = new TmBetrag();
			dordeto.calc.TaxResult r = new dordeto.tax2.TaxCalculator(lauf, in).calculate();
			lohnsteuer = r.periodIncomeTax;
			soli = r.periodSolidaritySurcharge;
			break;
		}
		case 2022: {
			dordeto.calc.TaxResult r = new dordeto.tax.income.IncomeTaxCalculator(lauf, eingabe(lohnCent, steuerklasse, 1.3)).calculate();
			lohnsteuer = r.periodIncomeTax;
			soli = r.periodSolidaritySurcharge;
			break;
		}
		case 2023: {
			dordeto.calc.TaxResult r = new dordeto.tax3.LohnsteuerCalculator(lauf, eingabe(lohnCent, steuerklasse, 1.6), 4).calculate();
			lohnsteuer = r.periodIncomeTax;
			soli = r.periodSolidaritySurcharge;
			break;
		}
		case 2024: {
			// 2024 sets healthExtraRate instead of healthRate plus a factor of 1.0 and leaves
			// child allowances unset, as 2026 does too.
			dordeto.lohnsteuer.calc.TaxInput in = new dordeto.lohnsteuer.calc.TaxInput();
			in.period = 2;
			in.wage = lohnCent;
			in.taxClass = steuerklasse;
			in.healthExtraRate = 1.7;
			in.factor = 1.0;
			dordeto.lohnsteuer.calc.TaxResult r = new dordeto.lohnsteuer.calc.WageTaxCalculator(lauf, in).calculate();
			lohnsteuer = r.wageTax;
			soli = r.solidarity;
			break;
		}
		case 2025: {
			dordeto.calc.TaxResult r = new dordeto.incometax.IncomeTaxCalculator(lauf, eingabe(lohnCent, steuerklasse, 2.5)).calculate();
			lohnsteuer = r.periodIncomeTax;
			soli = r.periodSolidaritySurcharge;
			break;
		}
		case 2026: {
			dordeto.tax.calc.TaxInput in = new dordeto.tax.calc.TaxInput();
			in.period = 2;
			in.wage = lohnCent;
			in.taxClass = steuerklasse;
			in.healthRate = 2.9;
			in.factor = 1.0;
			dordeto.tax.calc.TaxResult r = new dordeto.tax.calc2.IncomeTaxCalculator(lauf, in).calculate();
			lohnsteuer = r.wageTax;
			soli = r.solidarity;
			break;
		}
		default:
			// Any other year, including one outside the range the dialog names, ends with this
			// line and no calculation.
			zeile("Lohnsteuer: kein Rechner für das Jahr " + jahr);
			return;
		}
		// All three amounts are cents and go through TmBetrag for display; the collected messages
		// follow, indented.
		zeile("Lohnsteuer " + jahr, "Monatslohn " + TmBetrag.CentStringToTmBetrag(lohnCent), "Steuerklasse " + steuerklasse,
				"Lohnsteuer " + TmBetrag.CentStringToTmBetrag(lohnsteuer), "Soli " + TmBetrag.CentStringToTmBetrag(soli));
		for (String meldung : meldungen) {
			zeile("  Meldung", meldung);
		}
	}

	/** die Eingabe der Rechner mit dordeto.calc.TaxInput: Monatslohn, gesetzlich rentenversichert. */
	private static dordeto.calc.TaxInput eingabe(long lohnCent, int steuerklasse, double zusatzbeitrag) {
		// Fills the shared input: period type 2, wage in cents, tax class, the given health rate
		// and an empty TmBetrag as child allowances.
		dordeto.calc.TaxInput in = new dordeto.calc.TaxInput();
		in.periodType = 2;
		in.wage = lohnCent;
		in.taxClass = steuerklasse;
		in.healthRate = zusatzbeitrag;
		in.childAllowances = new TmBetrag();
		return in;
	}

	private void schliessen() {
		DatabaseConnection.close();
		dispose();
	}

	/**
	 * The access methods are static and package-private and ignore the event, so other classes in
	 * the package can trigger these private actions.
	 */
	static void access$2000(MainFrame frame, ActionEvent e) {
		frame.rechnungenLaden();
	}

	static void access$2100(MainFrame frame, ActionEvent e) {
		frame.xrechnungSchreiben();
	}

	static void access$2200(MainFrame frame, ActionEvent e) {
		frame.zugferdSchreiben();
	}

	static void access$2300(MainFrame frame, ActionEvent e) {
		frame.stammdatenZeigen();
	}

	static void access$2400(MainFrame frame, ActionEvent e) {
		frame.belegeZeigen();
	}

	static void access$2500(MainFrame frame, ActionEvent e) {
		frame.vertraegeZeigen();
	}

	static void access$2600(MainFrame frame, ActionEvent e) {
		frame.lagerZeigen();
	}

	static void access$2700(MainFrame frame, ActionEvent e) {
		frame.lohnsteuerBerechnen();
	}

	static void access$700(MainFrame frame, WindowEvent e) {
		frame.schliessen();
	}
}
