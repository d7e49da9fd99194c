package dordeto.tax.calc;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;
import dordeto.tax.calc.TaxInput;
import dordeto.tax.calc.TaxResult;

/**
 * Berechnet die Lohnsteuer und die davon abhängigen Beträge.
 *
 */
public final class TaxCalculator {

    /** Meldet Fehler. */
    private ErrorReporter reporter;

    /**
     * Steuer-Eingabedaten.
     */
    private TaxInput input;

    /**
     * Steuer-Ausgabedaten.
     */
    private TaxResult result = new TaxResult();

    //Für internen Gebrauch ----------------------------------------------------------------------------

    /** Weiterer Abzugsbetrag von der Bemessungsgrundlage. */
    private TmBetrag ageRelief;

    /** Pauschbeträge in Euro. */
    private long employeeLumpSum;

    /** Auf den Lohnzahlungszeitraum umgerechneter Betrag. */
    private long periodAmount;

    /** Obergrenze der Bemessungsgrundlage. */
    private long healthCeiling;

    /** Obergrenze für den Rentenanteil. */
    private long pensionCeiling;

    /** Differenz der Steuerbeträge, mal zwei. */
    private long doubledDifference;

    /** Fester Betrag für Steuerklasse 2. */
    private long singleParentRelief;

    /** Abzugsbetrag. */
    private TmBetrag pensionAllowance;

    /** Ersatzwert für den Abzugsbetrag. */
    private TmBetrag otherPaymentPensionAllowance;

    /** Begrenzter Abzugsbetrag in Euro. */
    private long pensionAllowanceSupplement;

    /** Ersatzwert für den begrenzten Abzugsbetrag. */
    private long otherPaymentPensionAllowanceSupplement;

    /** Grundfreibetrag in Euro. */
    private long basicAllowance;

    /** Vergleichswert für die Steuer. */
    private long cap;

    /** Jahressteuer als Grundlage für die Zuschläge. */
    private long surchargeBase;

    /** Freibetrag. */
    private TmBetrag yearAllowance;

    /** Hinzurechnungsbetrag. */
    private TmBetrag yearAddition;

    /** Umzurechnender Betrag. */
    private long amountCents;

    /** Hilfswert. */
    private int multiYearMarker;

    /** Freibetrag für Kinder in Euro. */
    private long childAllowanceAmount;

    /** Beitragssatz. */
    private double healthRateEmployer;

    /** Beitragssatz einschließlich Zusatzbeitrag. */
    private double healthRateEmployee;

    /** Splitting-Faktor. */
    private int splitCount;

    /** Jahreslohnsteuer. */
    private long annualWageTax;

    /** Steuer ohne sonstige Bezüge, mal 100. */
    private long taxWithoutOtherPayment;

    /** Steuer mit sonstigen Bezügen, mal 100. */
    private long taxWithOtherPayment;

    /** Mindeststeuer. */
    private long minimumTax;

    /** Beitragssatz für den Abzug bei privater Versicherung. */
    private double careRateEmployer;

    /** Beitragssatz der Pflegeversicherung. */
    private double careRateEmployee;

    /** Beitragssatz der Rentenversicherung. */
    private double pensionRate;

    /** Zwischenwert. */
    private double progressiveSum;

    /** Pauschbetrag. */
    private long specialExpenseLumpSum;

    /** Freigrenze für den Solidaritätszuschlag. */
    private long solidarityThreshold;

    /** Solidaritätszuschlag. */
    private TmBetrag solidaritySum;

    /** Begrenzter Solidaritätszuschlag. */
    private TmBetrag solidarityCap;

    /** Steuer. */
    private long taxAmount;

    /** Steuer vom höheren Betrag. */
    private long taxHigher;

    /** Steuer vom niedrigeren Betrag. */
    private long taxLower;

    /** Anteil der Rentenbeiträge. */
    private double pensionShareFactor;

    /** Hilfswert. */
    private long otherPaymentPensionBase;

    /** Zwischengespeicherte Steuer. */
    private long savedTax;

    /** Höchstbetrag. */
    private TmBetrag limit;

    /** Ergebnis in Cent. */
    private long insuranceCents;

    /** Vorsorgebetrag. */
    private TmBetrag provisionAllowance;

    /** Aufgerundeter Vergleichsbetrag. */
    private TmBetrag provisionLumpSum;

    /** Rentenanteil. */
    private TmBetrag pensionProvision;

    /** Anteil von 12 Prozent, begrenzt. */
    private TmBetrag otherProvision;

    /** Versicherungsanteil. */
    private TmBetrag healthCareProvision;

    /** Erste Grenze. */
    private long firstThreshold;

    /** Zweite Grenze. */
    private long secondThreshold;

    /** Dritte Grenze. */
    private long thirdThreshold;

    /** Zu versteuerndes Einkommen. */
    private TmBetrag taxableBase;

    /** Skalierter Wert. */
    private double scaledValue;

    /** Verfügbarer Betrag. */
    private TmBetrag wageBase;

    /** Jahresbetrag brutto. */
    private TmBetrag grossSum;

    /** Bemessungsgrundlage. */
    private TmBetrag basis;

    /** Summe der Abzüge. */
    private TmBetrag totalDeductions;

    /** Zweiter Betrag nach Abzug. */
    private TmBetrag pensionBase;

    /** Zweiter Bruttobetrag. */
    private TmBetrag annualPensionBase;

    /** Betrag nach allen Abzügen. */
    private TmBetrag taxableIncome;

    /** Betrag für die Staffel. */
    private long bracketAmount;

    /** Betrag in Euro. */
    private long euroAmount;

    /** Summe der Abzüge in Cent. */
    private long totalCents;

    /** Summe der Abzüge in Cent, erste Berechnung. */
    private long initialTotal;

    /** Differenz der Abzüge in Cent. */
    private long deltaTotal;

    /** Restbetrag in Cent. */
    private long remainingCents;

    /** Restbetrag in Cent, erste Berechnung. */
    private long remainingAfter;

    /** Restbetrag in Cent, zweite Berechnung. */
    private long remainingAfterSecond;


    /**
     * Erstelle TaxCalculator aus den angegebenen Parametern.
     *
     * @param reporter ErrorReporter
     * @param taxInput TaxInput
     */
    public TaxCalculator(final ErrorReporter reporter, final TaxInput taxInput) {
        this.reporter = reporter;
        this.input = taxInput;
    }


    /**
     * Führe Berechnung durch.
     *
     * @return TaxResult
     */
    public final TaxResult calculate() {

        if (this.input.pensionInsuranceType < 2) {
            if (this.input.pensionInsuranceType == 0) {
                this.pensionCeiling = 76200L;
            } else {
                this.pensionCeiling = 68400L;
            }
            this.pensionRate = 0.0935;
            this.pensionShareFactor = 0.68;
        }

        this.healthCeiling = 52200L;

        this.healthRateEmployee = this.input.healthRate / 100D + 0.07;
        this.healthRateEmployer = 0.07;
        if (this.input.careRegion == 1) {
            this.careRateEmployee = 0.01775;
            this.careRateEmployer = 0.00775;
        } else {
            this.careRateEmployee = 0.01275;
            this.careRateEmployer = 0.01275;
        }

        if (this.input.careSurcharge == 1) {
            this.careRateEmployee += 0.0025;
        }

        // Grenzen für die Steuerklassen 5 und 6
        this.firstThreshold = 10240L;
        this.secondThreshold = 27029L;
        this.thirdThreshold = 205043L;

        this.basicAllowance = 8820L;

        this.solidarityThreshold = 972L;

        try {
            // Jahresbeträge aus dem Lohnzahlungszeitraum ermitteln
            if (this.input.period == 1) {
                this.grossSum = new TmBetrag(this.input.wage).dividieren(100L);
                this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                this.yearAllowance = new TmBetrag(this.input.allowance).dividieren(100L);
                this.yearAddition = new TmBetrag(this.input.addition).dividieren(100L);
            } else if (this.input.period == 2) {
                this.grossSum = new TmBetrag(this.input.wage)
                    .multiplizieren(12L).dividieren(100L);
                this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                this.yearAllowance = new TmBetrag(this.input.allowance).multiplizieren(12L).dividieren(100L);
                this.yearAddition = new TmBetrag(this.input.addition).multiplizieren(12L).dividieren(100L);

            } else if (this.input.period == 3) {
                this.grossSum = TmBetrag.CentStringToTmBetrag(this.input.wage * 360L / 7L);
                this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                this.yearAllowance = TmBetrag.CentStringToTmBetrag(this.input.allowance * 360L / 7L);
                this.yearAddition = TmBetrag.CentStringToTmBetrag(this.input.addition * 360L / 7L);
            } else {
                this.grossSum = new TmBetrag(this.input.wage).multiplizieren(360L).dividieren(100L);
                this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                this.yearAllowance = new TmBetrag(this.input.allowance).multiplizieren(360L).dividieren(100L);
                this.yearAddition = new TmBetrag(this.input.addition).multiplizieren(360L).dividieren(100L);
            }
        } catch (Exception ex) {
            reporter.report("MRE4JL-1");
        }

        this.otherPaymentPensionBase = 0L;
        this.multiYearMarker = 0;

        initializeDeductions();

        computeNetBases();

        // Laufender Arbeitslohn
        try {

            computeAllowances();

            this.totalCents = new TmBetrag(this.employeeLumpSum)
                .plus(this.pensionAllowance)
                .plus(new TmBetrag(this.pensionAllowanceSupplement)).toCent();

            computeTaxableBase();

            // remainingCents is clamped at zero so that a base below basicAllowance never produces
            // a negative amount.
            this.remainingCents = this.taxableIncome.toCent() - 100L * this.basicAllowance;
            if (this.remainingCents < 0) {
                this.remainingCents = 0L;
            }

            // The caller's factor (factor procedure) scales the tax; the cast drops the fraction.
            this.annualWageTax = (long) (this.taxAmount * this.input.factor);
            this.amountCents = this.annualWageTax * 100L;
            // convertPeriod reads amountCents and writes periodAmount; amountCents must be set
            // before each call.
            convertPeriod();

            this.result.wageTax = this.periodAmount;

            computeInsuranceCents();

            // insuranceCents is reused as input for the period conversion, so the provision is
            // converted with the same divisor as the wage tax.
            this.amountCents = this.insuranceCents;
            convertPeriod();
            this.result.insuranceProvision = this.periodAmount;

            // Mit Kinderfreibeträgen neu berechnen
            if (this.input.childAllowances.istGroesse(new TmBetrag())) {
                this.totalDeductions = this.totalDeductions.plus(new TmBetrag(this.childAllowanceAmount));
                computeNetBases();
                computeTaxableBase();
                this.surchargeBase = (long) (this.taxAmount * this.input.factor);
            } else {
                this.surchargeBase = this.annualWageTax;
            }

            // Solidaritätszuschlag
            this.solidarityThreshold = this.solidarityThreshold * this.splitCount;

            if (this.surchargeBase > this.solidarityThreshold) {
                // The surcharge is 5.5 percent but never more than 20 percent of the part above
                // the exemption limit; for 2000 euro of tax and a limit of 972 that is min(110,
                // 205.6) = 110.
                this.solidaritySum = TmBetrag.parseDouble(this.surchargeBase * 0.055);
                this.solidarityCap = new TmBetrag(this.surchargeBase - this.solidarityThreshold)
                    .multiplizieren(20L).dividieren(100L);
                if (this.solidarityCap.istKleiner(this.solidaritySum)) {
                    this.solidaritySum = this.solidarityCap.clone();
                }
                this.amountCents = this.solidaritySum.toCent();
                convertPeriod();
                this.result.solidarity = this.periodAmount;
            } else {
                this.result.solidarity = 0L;
            }

            if (this.input.churchTax > 0) {
                this.amountCents = this.surchargeBase * 100L;
                convertPeriod();
                this.result.churchTaxBase = this.periodAmount;
            } else {
                this.result.churchTaxBase = 0L;
            }

        } catch (Exception ex) {
            reporter.report("MBERECH-1");
        }

        // Sonstige Bezüge
        try {
            // From here on every conversion is annual, because period 1 makes convertPeriod pass
            // the amount through unchanged.
            this.input.period = 1;

            // A missing number of months is treated as a full year.
            if (this.input.months == 0) {
                this.input.months = 12;
            }

            // Without other payments every result for them is zero and no second pass is run.
            if (this.input.otherPayment == 0) {
                this.result.otherInsuranceProvision = 0L;
                this.taxWithOtherPayment = 0L;
                this.result.otherWageTax = 0L;
                this.result.otherSolidarity = 0L;
                this.result.otherChurchTaxBase = 0L;
            } else {
                // Berechnung ohne sonstige Bezüge
                this.grossSum = new TmBetrag(this.input.annualWage).dividieren(100L);
                this.annualPensionBase = new TmBetrag(this.input.annualPension).dividieren(100L);
                this.yearAllowance = new TmBetrag(this.input.annualAllowance).dividieren(100L);
                this.yearAddition = new TmBetrag(this.input.annualAddition).dividieren(100L);

                initializeDeductions();

                computeNetBases();

                this.basis = this.basis.minus(new TmBetrag(this.input.annualDeduction).dividieren(100L));
                computeAllowances();

                this.initialTotal = new TmBetrag(this.employeeLumpSum)
                    .plus(this.pensionAllowance)
                    .plus(new TmBetrag(this.pensionAllowanceSupplement)).toCent();

                computeTaxableBase();

                // Unlike the earlier computation, basicAllowance is subtracted as a TmBetrag here
                // rather than as 100 times the euro value.
                this.remainingAfter = this.taxableIncome.minus(new TmBetrag(this.basicAllowance)).toCent();
                if (this.remainingAfter < 0) {
                    this.remainingAfter = 0L;
                }

                // The tax without other payments is kept in cents so that the difference with the
                // second pass can be formed.
                this.taxWithoutOtherPayment = this.taxAmount * 100L;

                computeInsuranceCents();

                this.result.otherInsuranceProvision = this.insuranceCents;

                // Berechnung mit sonstigen Bezügen
                this.grossSum = new TmBetrag(this.input.annualWage + this.input.otherPayment).dividieren(100L);
                this.annualPensionBase = new TmBetrag(0L).dividieren(100L);

                this.otherPaymentPensionBase = this.input.deathBenefit;

                initializeDeductions();
                // otherPaymentPensionAllowance and otherPaymentPensionAllowanceSupplement are the
                // substitute values initialized in initializeDeductions; they replace the deduction
                // amounts for the pass with other payments.
                this.pensionAllowance = this.otherPaymentPensionAllowance.clone();

                computeNetBases();
                this.basis = this.basis.minus(new TmBetrag(this.input.annualDeduction).dividieren(100L))
                    .minus(new TmBetrag(this.input.otherPaymentDeduction).dividieren(100L));

                this.pensionAllowanceSupplement = this.otherPaymentPensionAllowanceSupplement;
                computeAllowances();

                // deltaTotal is the growth of the deductions caused by the other payments.
                this.deltaTotal = new TmBetrag(this.employeeLumpSum)
                    .plus(this.pensionAllowance)
                    .plus(new TmBetrag(this.pensionAllowanceSupplement)).toCent() - this.initialTotal;

                computeTaxableBase();

                this.remainingAfterSecond = this.taxableIncome.minus(new TmBetrag(this.basicAllowance)).toCent();
                if (this.remainingAfterSecond < 0) {
                    this.remainingAfterSecond = 0L;
                }

                computeInsuranceCents();

                // The provision for other payments is the growth between the two passes, not the
                // full amount.
                this.result.otherInsuranceProvision = this.insuranceCents - this.result.otherInsuranceProvision;

                this.taxWithOtherPayment = this.taxAmount * 100;

                // Differenz der beiden Steuerbeträge
                this.result.otherWageTax = new TmBetrag(this.taxWithOtherPayment - this.taxWithoutOtherPayment)
                    .dividieren(100L).multiplizieren(this.input.factor).abrunden()
                    * 100;
                if (this.result.otherWageTax < 0) {
                    this.result.otherWageTax = 0L;
                }

                // The surcharge on other payments is a flat 5.5 percent without an exemption
                // limit.
                this.result.otherSolidarity = TmBetrag.parseDouble(this.result.otherWageTax * 5.5 / 100D)
                    .dividieren(100L).toCent();

                if (this.input.churchTax > 0) {
                    this.result.otherChurchTaxBase = this.result.otherWageTax;
                } else {
                    this.result.otherChurchTaxBase = 0L;
                }
            }
        } catch (Exception ex) {
            reporter.report("MSONST-1");
        }


        // Vergütung für mehrjährige Tätigkeit
        if (this.input.multiYearCompensation < 0) {
            this.input.multiYearCompensation = 0L;
        }

        // The condition is constant false, so the multi-year results are always zero.
        if (0 > 0) {
            reporter.report("not implemented: MVMT");
        } else {
            this.result.multiYearWageTax = 0L;
            this.result.multiYearSolidarity = 0L;
            this.result.multiYearChurchTaxBase = 0L;
        }
        return this.result;
    }


    /**
     * Ermittle Freibeträge.
     */
    private void initializeDeductions() {

        // Only a zero pension amount is handled; any other value is reported as an error and
        // leaves the deduction fields unchanged.
        if (this.annualPensionBase.istGleich(new TmBetrag())) {
            this.pensionAllowanceSupplement = 0L;
            this.pensionAllowance = new TmBetrag();
            this.otherPaymentPensionAllowanceSupplement = 0L;
            this.otherPaymentPensionAllowance = new TmBetrag();
        } else {
            reporter.report("not implemented: MRE4");
        }
        resetAgeRelief();
    }


    /**
     * Setze den weiteren Abzugsbetrag auf Null.
     */
    private void resetAgeRelief() {
        this.ageRelief = new TmBetrag();
    }


    /**
     * Netto Eingangs- und Bemessungsgrundlage berechnen.
     */
    private void computeNetBases() {

        try {
            // Available income is clamped at zero so that large deductions cannot make it
            // negative.
            this.wageBase = this.grossSum.minus(this.pensionAllowance)
                .minus(this.ageRelief).minus(this.yearAllowance).plus(this.yearAddition);
            if (this.wageBase.istKleiner(new TmBetrag())) {
                this.wageBase = new TmBetrag();
            }

            // basis is cloned because computeProvisions and computeHealthCareProvision cap it in
            // place with setEuro and setCent.
            this.basis = this.grossSum.clone();

            if (this.multiYearMarker != 0) {
            }

            this.pensionBase = this.annualPensionBase.minus(this.pensionAllowance);
            if (this.pensionBase.istKleiner(new TmBetrag())) {
                this.pensionBase = new TmBetrag();
            }


        } catch (Exception ex) {
            reporter.report("MRE4ABZ-1");
        }
    }


    /**
     * Berechne Freibeträge.
     *
     */
    private void computeAllowances() {
        try {
            this.employeeLumpSum = 0L;

            // pensionAllowanceSupplement is limited to the euro part of pensionBase.
            if (!this.pensionBase.istKleiner(new TmBetrag())) {
                if (this.pensionBase.getEuro() < this.pensionAllowanceSupplement) {
                    this.pensionAllowanceSupplement = this.pensionBase.getEuro();
                }
            }

            if (this.input.taxClass < 6) {
                if (this.pensionBase.istGroesse(new TmBetrag())) {
                    // The flat allowance is the remaining pension amount rounded up, capped at 102
                    // euro.
                    if (this.pensionBase.minus(new TmBetrag(this.pensionAllowanceSupplement)).istKleiner(new TmBetrag(102L))) {
                        this.employeeLumpSum = this.pensionBase.minus(new TmBetrag(this.pensionAllowanceSupplement)).aufrunden();
                    } else {
                        this.employeeLumpSum = 102L;
                    }
                }
            } else {
                this.pensionAllowanceSupplement = 0L;
                this.otherPaymentPensionAllowanceSupplement = 0L;
            }

            if ((this.input.taxClass < 6 && this.wageBase.istGroesse(this.pensionBase))) {

                // The remaining income adds at most 1000 euro to the allowance.
                if (this.wageBase.minus(this.pensionBase).istKleiner(new TmBetrag(1000L))) {
                    this.employeeLumpSum = new TmBetrag(this.employeeLumpSum)
                        .plus(this.wageBase)
                        .minus(this.pensionBase).aufrunden();
                } else {
                    this.employeeLumpSum = this.employeeLumpSum + 1000L;
                }
            }

            this.splitCount = 1;

            // Beträge je Steuerklasse
            if (this.input.taxClass == 1) {
                this.specialExpenseLumpSum = 36L;
                this.childAllowanceAmount = this.input.childAllowances.multiplizieren(7356L).getEuro();
            } else if (this.input.taxClass == 2) {
                this.singleParentRelief = 1908L;
                this.specialExpenseLumpSum = 36L;
                this.childAllowanceAmount = this.input.childAllowances.multiplizieren(7356L).getEuro();
            } else if (this.input.taxClass == 3) {
                this.splitCount = 2;
                this.specialExpenseLumpSum = 36L;
                this.childAllowanceAmount = this.input.childAllowances.multiplizieren(7356L).getEuro();
            } else if (this.input.taxClass == 4) {
                this.specialExpenseLumpSum = 36L;
                this.childAllowanceAmount = this.input.childAllowances.multiplizieren(3678L).getEuro();
            } else if (this.input.taxClass == 5) {
                this.specialExpenseLumpSum = 36L;
                this.childAllowanceAmount = 0L;
            } else {
                this.childAllowanceAmount = 0L;
            }

            // singleParentRelief is only assigned for class 2 and otherwise keeps its previous
            // value, which starts at zero.
            this.totalDeductions = new TmBetrag(this.singleParentRelief
                + this.employeeLumpSum
                + this.specialExpenseLumpSum
                + this.pensionAllowanceSupplement);
        } catch (Exception ex) {
            reporter.report("MZTABFB-1");
        }
    }


    /**
     * Berechne Bemesssungsgrundlage neu.
     */
    private void computeTaxableBase() {
        computeProvisions();
        this.taxableIncome = this.wageBase.
            minus(this.totalDeductions).
            minus(this.provisionAllowance);
        computeTaxBase();
    }


    /**
     * Berechne die Vorsorgebeträge.
     */
    private void computeProvisions() {

        if (this.input.pensionInsuranceType > 1) {
            this.pensionProvision = new TmBetrag();
        } else {
            // The pension share is computed on the basis capped at pensionCeiling; this cap stays
            // in basis for the later steps.
            if (this.basis.istGroesse(new TmBetrag(this.pensionCeiling))) {
                this.basis.setEuro(this.pensionCeiling);
                this.basis.setCent(0);
            }
            this.pensionProvision = TmBetrag.parseDouble(this.pensionShareFactor)
                .multiplizieren(this.basis);
            this.pensionProvision = this.pensionProvision.multiplizieren(TmBetrag.parseDouble(this.pensionRate));
        }

        // 12 Prozent der Bemessungsgrundlage
        this.otherProvision = this.basis.multiplizieren(new TmBetrag(0L, 12));

        if (this.input.taxClass == 3) {
            this.limit = new TmBetrag(3000L);
        } else {
            this.limit = new TmBetrag(1900L);
        }
        if (this.otherProvision.istGroesse(this.limit)) {
            this.otherProvision = this.limit.clone();
        }

        this.provisionLumpSum = new TmBetrag(this.pensionProvision.plus(this.otherProvision).aufrunden());

        computeHealthCareProvision();

        // The larger of the two provision amounts is used, so provisionAllowance is at least
        // provisionLumpSum.
        if (this.provisionLumpSum.istGroesse(this.provisionAllowance)) {
            this.provisionAllowance = this.provisionLumpSum.clone();
        }
    }


    /**
     * Berechne den Versicherungsanteil und den Vorsorgebetrag.
     */
    private void computeHealthCareProvision() {

        // computeHealthCareProvision caps basis again at healthCeiling, which is below the
        // pensionCeiling values set in calculate.
        if (this.basis.istGroesse(new TmBetrag(this.healthCeiling))) {
            this.basis = new TmBetrag(this.healthCeiling);
        }

        if (this.input.privateInsurance > 0) {
            if (this.input.taxClass == 6) {
                this.healthCareProvision = new TmBetrag();
            } else {
                // privateInsuranceContribution is a monthly amount in cents and is turned into an annual
                // euro amount; with type 2 the employer share of the statutory rates is subtracted.
                this.healthCareProvision = this.input.privateInsuranceContribution.multiplizieren(12L).dividieren(100L);
                if (this.input.privateInsurance == 2) {
                    this.healthCareProvision = this.healthCareProvision.minus(this.basis.multiplizieren(this.healthRateEmployer + this.careRateEmployer));
                }
            }
        } else {
            // Statutory insurance uses the health rate including the surcharge plus the care rate.
            this.healthCareProvision = this.basis.multiplizieren(this.healthRateEmployee + this.careRateEmployee);
        }

        this.provisionAllowance = new TmBetrag(this.healthCareProvision.plus(this.pensionProvision).aufrunden());
    }


    /**
     * Berechne ZVE um Steuer zu ermittlen.
     */
    private void computeTaxBase() {

        // Keine negative Bemessungsgrundlage
        if (this.taxableIncome.istKleiner(new TmBetrag(1L))) {
            this.taxableIncome = new TmBetrag();
            this.taxableBase = new TmBetrag();
        } else {
            // With splitCount 2 (class 3) the tariff is applied to half the base and
            // computeIncomeTax doubles the tax again.
            this.taxableBase = new TmBetrag(this.taxableIncome.dividieren(this.splitCount).abrunden());
        }

        if (this.input.taxClass < 5) {
            computeIncomeTax();
        } else {
            computeTaxBrackets();
        }
    }


    /**
     * Berechne Einkommensteuer nach dem Tarif.
     */
    private void computeIncomeTax() {
        // Up to basicAllowance inclusive no tax is due, so the base must reach basicAllowance + 1
        // before the first zone applies.
        if (this.taxableBase.istKleiner(new TmBetrag(this.basicAllowance + 1L))) {
            this.taxAmount = 0L;
        } else if (this.taxableBase.istKleiner(new TmBetrag(13770L))) {
            this.scaledValue = (this.taxableBase.minus(new TmBetrag(this.basicAllowance)).toDouble()) / 10000D;
            this.progressiveSum = this.scaledValue * 1007.27;
            this.progressiveSum += 1400D;
            this.taxAmount = TmBetrag.parseDouble(this.progressiveSum * this.scaledValue).abrunden();
        } else if (this.taxableBase.istKleiner(new TmBetrag(54058L))) {
            // In the second zone the offset is 13769, one below the bound of the preceding check,
            // and the constant 939.57 continues the first zone at that point.
            this.scaledValue = (this.taxableBase.minus(new TmBetrag(13769L)).toDouble()) / 10000D;
            this.progressiveSum = this.scaledValue * 223.76;
            this.progressiveSum += 2397D;
            this.progressiveSum *= this.scaledValue;
            this.taxAmount = TmBetrag.parseDouble(this.progressiveSum + 939.57).abrunden();
        } else if (this.taxableBase.istKleiner(new TmBetrag(256304L))) {
            //    taxableBase * 0,42 - 8475,44
            this.taxAmount = TmBetrag.parseDouble(this.taxableBase.toDouble() * 0.42 - 8475.44).abrunden();
        } else {
            //    taxableBase * 0,45 - 16164,53
            this.taxAmount = TmBetrag.parseDouble(this.taxableBase.toDouble() * 0.45 - 16164.53).abrunden();
        }
        // Multiplied after rounding, so in class 3 the tax is always an even number of euros.
        this.taxAmount *= this.splitCount;
    }


    /**
     * Berechne Lohnsteuer für die Steuerklassen 5 und 6.
     */
    private void computeTaxBrackets() {

        this.euroAmount = this.taxableBase.getEuro();

        // Above secondThreshold the split tax is frozen at that threshold and the excess is
        // charged at flat 42 percent, and above thirdThreshold at 45 percent.
        if (this.euroAmount > this.secondThreshold) {
            this.bracketAmount = this.secondThreshold;
            computeSplitTax();

            if (this.euroAmount > this.thirdThreshold) {
                this.taxAmount = this.taxAmount + TmBetrag
                    .parseDouble((this.thirdThreshold - this.secondThreshold) * 0.42)
                    .abrunden();
                this.taxAmount = this.taxAmount + TmBetrag
                    .parseDouble((this.euroAmount - this.thirdThreshold) * 0.45)
                    .abrunden();
            } else {
                this.taxAmount = this.taxAmount + TmBetrag
                    .parseDouble((this.euroAmount - this.secondThreshold) * 0.42)
                    .abrunden();
            }
        } else {
            this.bracketAmount = this.euroAmount;
            computeSplitTax();
            if (this.euroAmount > this.firstThreshold) {
                // The split tax on the full amount is kept before taxAmount is overwritten, so
                // that it can be compared with the capped variant below.
                this.savedTax = this.taxAmount;
                this.bracketAmount = this.firstThreshold;
                computeSplitTax();
                // The capped variant charges the split tax up to firstThreshold and 42 percent on
                // everything above it.
                this.taxAmount = this.taxAmount + TmBetrag
                    .parseDouble((this.euroAmount - this.firstThreshold) * 0.42)
                    .abrunden();
                // Der kleinere der beiden Steuerbeträge gilt
                this.cap = this.taxAmount;
                if (this.cap < this.savedTax) {
                    this.taxAmount = this.cap;
                } else {
                    this.taxAmount = this.savedTax;
                }
            }
        }
    }


    /**
     * Berechne gesplittete Steuer.
     */
    private void computeSplitTax() {
        // Tax classes 5 and 6 take twice the difference between the tariff tax on 125 percent and
        // on 75 percent of the bracket amount; for 20000 euro that is tariff(25000) minus
        // tariff(15000), doubled.
        this.taxableBase = new TmBetrag(this.bracketAmount).multiplizieren(new TmBetrag(1L, 25));
        // computeIncomeTax reads splitCount, which is always 1 for classes 5 and 6, so the final
        // multiplication does not change the result here.
        computeIncomeTax();
        this.taxHigher = this.taxAmount;
        this.taxableBase = new TmBetrag(this.bracketAmount).multiplizieren(new TmBetrag(0L, 75));
        computeIncomeTax();
        this.taxLower = this.taxAmount;
        // The shift binds looser than the subtraction, so this is (taxHigher - taxLower) * 2, not
        // taxHigher - (taxLower << 1).
        this.doubledDifference = this.taxHigher - this.taxLower << 1;
        // At least 14 percent of the bracket amount is charged, so a bracket amount of 10000 euro
        // never yields less than 1400 euro.
        this.minimumTax = TmBetrag.parseDouble(this.bracketAmount * 0.14).abrunden();
        if (this.minimumTax > this.doubledDifference) {
            this.taxAmount = this.minimumTax;
        } else {
            this.taxAmount = this.doubledDifference;
        }
    }


    /**
     * Rechne Betrag in Zielperiode um.
     */
    private void convertPeriod() {
        if (this.input.period == 1) {
            // For an annual period the cent amount is stored without division, so the field then
            // holds cents.
            this.periodAmount = this.amountCents;
        } else if (this.input.period == 2) {
            this.periodAmount = TmBetrag.parseDouble(this.amountCents / 12D).getEuro();
        } else if (this.input.period == 3) {
            // A week is counted as 7/360 of a year, and a day as 1/360.
            this.periodAmount = TmBetrag.parseDouble(this.amountCents * 7 / 360L).getEuro();
        } else {
            this.periodAmount = TmBetrag.parseDouble(this.amountCents / 360L).getEuro();
        }
    }


    /**
     * Berechne InsuranceCents.
     */
    private void computeInsuranceCents() {

        // Only with private insurance is a provision result reported; it is the larger of the 12
        // percent share and the insurance share.
        if (this.input.privateInsurance > 0) {
            if (this.otherProvision.istGroesse(this.healthCareProvision)) {
                this.insuranceCents = this.otherProvision.toCent();
            } else {
                this.insuranceCents = this.healthCareProvision.toCent();
            }
        } else {
            this.insuranceCents = 0L;
        }
    }

}
