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
    private TmBetrag baseAmount;

    /** Pauschbeträge in Euro. */
    private long allowance;

    /** Auf den Lohnzahlungszeitraum umgerechneter Betrag. */
    private long amountEuro;

    /** Obergrenze der Bemessungsgrundlage. */
    private long upperLimit;

    /** Obergrenze für den Rentenanteil. */
    private long threshold;

    /** Differenz der Steuerbeträge, mal zwei. */
    private long doubledDifference;

    /** Fester Betrag für Steuerklasse 2. */
    private long fixedAmount;

    /** Abzugsbetrag. */
    private TmBetrag deduction;

    /** Ersatzwert für den Abzugsbetrag. */
    private TmBetrag remainder;

    /** Begrenzter Abzugsbetrag in Euro. */
    private long minimumAmount;

    /** Ersatzwert für den begrenzten Abzugsbetrag. */
    private long reserve;

    /** Grundfreibetrag in Euro. */
    private long baseSum;

    /** Vergleichswert für die Steuer. */
    private long cap;

    /** Jahressteuer als Grundlage für die Zuschläge. */
    private long taxableAmount;

    /** Freibetrag. */
    private TmBetrag contribution;

    /** Hinzurechnungsbetrag. */
    private TmBetrag allowanceSum;

    /** Umzurechnender Betrag. */
    private long amountCents;

    /** Hilfswert. */
    private int countFlag;

    /** Freibetrag für Kinder in Euro. */
    private long extraAmount;

    /** Beitragssatz. */
    private double rate;

    /** Beitragssatz einschließlich Zusatzbeitrag. */
    private double baseRate;

    /** Splitting-Faktor. */
    private int splitCount;

    /** Jahreslohnsteuer. */
    private long monthlyTax;

    /** Steuer ohne sonstige Bezüge, mal 100. */
    private long previousTax;

    /** Steuer mit sonstigen Bezügen, mal 100. */
    private long previousTaxCents;

    /** Mindeststeuer. */
    private long minimumTax;

    /** Beitragssatz für den Abzug bei privater Versicherung. */
    private double lowRate;

    /** Beitragssatz der Pflegeversicherung. */
    private double highRate;

    /** Beitragssatz der Rentenversicherung. */
    private double pensionRate;

    /** Zwischenwert. */
    private double tempValue;

    /** Pauschbetrag. */
    private long months;

    /** Freigrenze für den Solidaritätszuschlag. */
    private long standardDeduction;

    /** Solidaritätszuschlag. */
    private TmBetrag solidaritySum;

    /** Begrenzter Solidaritätszuschlag. */
    private TmBetrag altSum;

    /** Steuer. */
    private long taxAmount;

    /** Steuer vom höheren Betrag. */
    private long taxHigher;

    /** Steuer vom niedrigeren Betrag. */
    private long taxLower;

    /** Anteil der Rentenbeiträge. */
    private double sharePercent;

    /** Hilfswert. */
    private long cachedValue;

    /** Zwischengespeicherte Steuer. */
    private long savedTax;

    /** Höchstbetrag. */
    private TmBetrag limit;

    /** Ergebnis in Cent. */
    private long resultCents;

    /** Vorsorgebetrag. */
    private TmBetrag totalSum;

    /** Aufgerundeter Vergleichsbetrag. */
    private TmBetrag roundedSum;

    /** Rentenanteil. */
    private TmBetrag basicSum;

    /** Anteil von 12 Prozent, begrenzt. */
    private TmBetrag secondSum;

    /** Versicherungsanteil. */
    private TmBetrag thirdSum;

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
    private TmBetrag availableSum;

    /** Jahresbetrag brutto. */
    private TmBetrag grossSum;

    /** Bemessungsgrundlage. */
    private TmBetrag basis;

    /** Summe der Abzüge. */
    private TmBetrag totalDeductions;

    /** Zweiter Betrag nach Abzug. */
    private TmBetrag netSum;

    /** Zweiter Bruttobetrag. */
    private TmBetrag gross;

    /** Betrag nach allen Abzügen. */
    private TmBetrag netBase;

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
                this.threshold = 76200L;
            } else {
                this.threshold = 68400L;
            }
            this.pensionRate = 0.0935;
            this.sharePercent = 0.68;
        }

        this.upperLimit = 52200L;

        this.baseRate = this.input.healthRate / 100D + 0.07;
        this.rate = 0.07;
        if (this.input.careRegion == 1) {
            this.highRate = 0.01775;
            this.lowRate = 0.00775;
        } else {
            this.highRate = 0.01275;
            this.lowRate = 0.01275;
        }

        if (this.input.careSurcharge == 1) {
            this.highRate += 0.0025;
        }

        // Grenzen für die Steuerklassen 5 und 6
        this.firstThreshold = 10240L;
        this.secondThreshold = 27029L;
        this.thirdThreshold = 205043L;

        this.baseSum = 8820L;

        this.standardDeduction = 972L;

        try {
            // Jahresbeträge aus dem Lohnzahlungszeitraum ermitteln
            if (this.input.period == 1) {
                this.grossSum = new TmBetrag(this.input.wage).dividieren(100L);
                this.gross = TmBetrag.CentStringToTmBetrag(0L);
                this.contribution = new TmBetrag(this.input.allowance).dividieren(100L);
                this.allowanceSum = new TmBetrag(this.input.addition).dividieren(100L);
            } else if (this.input.period == 2) {
                this.grossSum = new TmBetrag(this.input.wage)
                    .multiplizieren(12L).dividieren(100L);
                this.gross = TmBetrag.CentStringToTmBetrag(0L);
                this.contribution = new TmBetrag(this.input.allowance).multiplizieren(12L).dividieren(100L);
                this.allowanceSum = new TmBetrag(this.input.addition).multiplizieren(12L).dividieren(100L);

            } else if (this.input.period == 3) {
                this.grossSum = TmBetrag.CentStringToTmBetrag(this.input.wage * 360L / 7L);
                this.gross = TmBetrag.CentStringToTmBetrag(0L);
                this.contribution = TmBetrag.CentStringToTmBetrag(this.input.allowance * 360L / 7L);
                this.allowanceSum = TmBetrag.CentStringToTmBetrag(this.input.addition * 360L / 7L);
            } else {
                this.grossSum = new TmBetrag(this.input.wage).multiplizieren(360L).dividieren(100L);
                this.gross = TmBetrag.CentStringToTmBetrag(0L);
                this.contribution = new TmBetrag(this.input.allowance).multiplizieren(360L).dividieren(100L);
                this.allowanceSum = new TmBetrag(this.input.addition).multiplizieren(360L).dividieren(100L);
            }
        } catch (Exception ex) {
            reporter.report("MRE4JL-1");
        }

        this.cachedValue = 0L;
        this.countFlag = 0;

        initializeDeductions();

        computeNetBases();

        // Laufender Arbeitslohn
        try {

            computeAdditions();

            this.totalCents = new TmBetrag(this.allowance)
                .plus(this.deduction)
                .plus(new TmBetrag(this.minimumAmount)).toCent();

            computeTaxableBase();

            // remainingCents is clamped at zero so that a base below baseSum never produces a
            // negative amount.
            this.remainingCents = this.netBase.toCent() - 100L * this.baseSum;
            if (this.remainingCents < 0) {
                this.remainingCents = 0L;
            }

            // The caller's factor (factor procedure) scales the tax; the cast drops the fraction.
            this.monthlyTax = (long) (this.taxAmount * this.input.factor);
            this.amountCents = this.monthlyTax * 100L;
            // convertPeriod reads amountCents and writes amountEuro; amountCents must be set
            // before each call.
            convertPeriod();

            this.result.wageTax = this.amountEuro;

            computeResultCents();

            // resultCents is reused as input for the period conversion, so the provision is
            // converted with the same divisor as the wage tax.
            this.amountCents = this.resultCents;
            convertPeriod();
            this.result.insuranceProvision = this.amountEuro;

            // Mit Kinderfreibeträgen neu berechnen
            if (this.input.childAllowances.istGroesse(new TmBetrag())) {
                this.totalDeductions = this.totalDeductions.plus(new TmBetrag(this.extraAmount));
                computeNetBases();
                computeTaxableBase();
                this.taxableAmount = (long) (this.taxAmount * this.input.factor);
            } else {
                this.taxableAmount = this.monthlyTax;
            }

            // Solidaritätszuschlag
            this.standardDeduction = this.standardDeduction * this.splitCount;

            if (this.taxableAmount > this.standardDeduction) {
                // The surcharge is 5.5 percent but never more than 20 percent of the part above
                // the exemption limit; for 2000 euro of tax and a limit of 972 that is min(110,
                // 205.6) = 110.
                this.solidaritySum = TmBetrag.parseDouble(this.taxableAmount * 0.055);
                this.altSum = new TmBetrag(this.taxableAmount - this.standardDeduction)
                    .multiplizieren(20L).dividieren(100L);
                if (this.altSum.istKleiner(this.solidaritySum)) {
                    this.solidaritySum = this.altSum.clone();
                }
                this.amountCents = this.solidaritySum.toCent();
                convertPeriod();
                this.result.solidarity = this.amountEuro;
            } else {
                this.result.solidarity = 0L;
            }

            if (this.input.churchTax > 0) {
                this.amountCents = this.taxableAmount * 100L;
                convertPeriod();
                this.result.churchTaxBase = this.amountEuro;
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
                this.previousTaxCents = 0L;
                this.result.otherWageTax = 0L;
                this.result.otherSolidarity = 0L;
                this.result.otherChurchTaxBase = 0L;
            } else {
                // Berechnung ohne sonstige Bezüge
                this.grossSum = new TmBetrag(this.input.annualWage).dividieren(100L);
                this.gross = new TmBetrag(this.input.annualPension).dividieren(100L);
                this.contribution = new TmBetrag(this.input.annualAllowance).dividieren(100L);
                this.allowanceSum = new TmBetrag(this.input.annualAddition).dividieren(100L);

                initializeDeductions();

                computeNetBases();

                this.basis = this.basis.minus(new TmBetrag(this.input.annualDeduction).dividieren(100L));
                computeAdditions();

                this.initialTotal = new TmBetrag(this.allowance)
                    .plus(this.deduction)
                    .plus(new TmBetrag(this.minimumAmount)).toCent();

                computeTaxableBase();

                // Unlike the earlier computation, baseSum is subtracted as a TmBetrag here rather
                // than as 100 times the euro value.
                this.remainingAfter = this.netBase.minus(new TmBetrag(this.baseSum)).toCent();
                if (this.remainingAfter < 0) {
                    this.remainingAfter = 0L;
                }

                // The tax without other payments is kept in cents so that the difference with the
                // second pass can be formed.
                this.previousTax = this.taxAmount * 100L;

                computeResultCents();

                this.result.otherInsuranceProvision = this.resultCents;

                // Berechnung mit sonstigen Bezügen
                this.grossSum = new TmBetrag(this.input.annualWage + this.input.otherPayment).dividieren(100L);
                this.gross = new TmBetrag(0L).dividieren(100L);

                this.cachedValue = this.input.deathBenefit;

                initializeDeductions();
                // remainder and reserve are the substitute values initialized in
                // initializeDeductions; they replace the deduction amounts for the pass with other
                // payments.
                this.deduction = this.remainder.clone();

                computeNetBases();
                this.basis = this.basis.minus(new TmBetrag(this.input.annualDeduction).dividieren(100L))
                    .minus(new TmBetrag(this.input.otherPaymentDeduction).dividieren(100L));

                this.minimumAmount = this.reserve;
                computeAdditions();

                // deltaTotal is the growth of the deductions caused by the other payments.
                this.deltaTotal = new TmBetrag(this.allowance)
                    .plus(this.deduction)
                    .plus(new TmBetrag(this.minimumAmount)).toCent() - this.initialTotal;

                computeTaxableBase();

                this.remainingAfterSecond = this.netBase.minus(new TmBetrag(this.baseSum)).toCent();
                if (this.remainingAfterSecond < 0) {
                    this.remainingAfterSecond = 0L;
                }

                computeResultCents();

                // The provision for other payments is the growth between the two passes, not the
                // full amount.
                this.result.otherInsuranceProvision = this.resultCents - this.result.otherInsuranceProvision;

                this.previousTaxCents = this.taxAmount * 100;

                // Differenz der beiden Steuerbeträge
                this.result.otherWageTax = new TmBetrag(this.previousTaxCents - this.previousTax)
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
        if (this.gross.istGleich(new TmBetrag())) {
            this.minimumAmount = 0L;
            this.deduction = new TmBetrag();
            this.reserve = 0L;
            this.remainder = new TmBetrag();
        } else {
            reporter.report("not implemented: MRE4");
        }
        resetBaseAmount();
    }


    /**
     * Setze den weiteren Abzugsbetrag auf Null.
     */
    private void resetBaseAmount() {
        this.baseAmount = new TmBetrag();
    }


    /**
     * Netto Eingangs- und Bemessungsgrundlage berechnen.
     */
    private void computeNetBases() {

        try {
            // Available income is clamped at zero so that large deductions cannot make it
            // negative.
            this.availableSum = this.grossSum.minus(this.deduction)
                .minus(this.baseAmount).minus(this.contribution).plus(this.allowanceSum);
            if (this.availableSum.istKleiner(new TmBetrag())) {
                this.availableSum = new TmBetrag();
            }

            // basis is cloned because computeSecondaryAmounts and computeLimits cap it in place
            // with setEuro and setCent.
            this.basis = this.grossSum.clone();

            if (this.countFlag != 0) {
            }

            this.netSum = this.gross.minus(this.deduction);
            if (this.netSum.istKleiner(new TmBetrag())) {
                this.netSum = new TmBetrag();
            }


        } catch (Exception ex) {
            reporter.report("MRE4ABZ-1");
        }
    }


    /**
     * Berechne Freibeträge.
     *
     */
    private void computeAdditions() {
        try {
            this.allowance = 0L;

            // minimumAmount is limited to the euro part of netSum.
            if (!this.netSum.istKleiner(new TmBetrag())) {
                if (this.netSum.getEuro() < this.minimumAmount) {
                    this.minimumAmount = this.netSum.getEuro();
                }
            }

            if (this.input.taxClass < 6) {
                if (this.netSum.istGroesse(new TmBetrag())) {
                    // The flat allowance is the remaining pension amount rounded up, capped at 102
                    // euro.
                    if (this.netSum.minus(new TmBetrag(this.minimumAmount)).istKleiner(new TmBetrag(102L))) {
                        this.allowance = this.netSum.minus(new TmBetrag(this.minimumAmount)).aufrunden();
                    } else {
                        this.allowance = 102L;
                    }
                }
            } else {
                this.minimumAmount = 0L;
                this.reserve = 0L;
            }

            if ((this.input.taxClass < 6 && this.availableSum.istGroesse(this.netSum))) {

                // The remaining income adds at most 1000 euro to the allowance.
                if (this.availableSum.minus(this.netSum).istKleiner(new TmBetrag(1000L))) {
                    this.allowance = new TmBetrag(this.allowance)
                        .plus(this.availableSum)
                        .minus(this.netSum).aufrunden();
                } else {
                    this.allowance = this.allowance + 1000L;
                }
            }

            this.splitCount = 1;

            // Beträge je Steuerklasse
            if (this.input.taxClass == 1) {
                this.months = 36L;
                this.extraAmount = this.input.childAllowances.multiplizieren(7356L).getEuro();
            } else if (this.input.taxClass == 2) {
                this.fixedAmount = 1908L;
                this.months = 36L;
                this.extraAmount = this.input.childAllowances.multiplizieren(7356L).getEuro();
            } else if (this.input.taxClass == 3) {
                this.splitCount = 2;
                this.months = 36L;
                this.extraAmount = this.input.childAllowances.multiplizieren(7356L).getEuro();
            } else if (this.input.taxClass == 4) {
                this.months = 36L;
                this.extraAmount = this.input.childAllowances.multiplizieren(3678L).getEuro();
            } else if (this.input.taxClass == 5) {
                this.months = 36L;
                this.extraAmount = 0L;
            } else {
                this.extraAmount = 0L;
            }

            // fixedAmount is only assigned for class 2 and otherwise keeps its previous value,
            // which starts at zero.
            this.totalDeductions = new TmBetrag(this.fixedAmount
                + this.allowance
                + this.months
                + this.minimumAmount);
        } catch (Exception ex) {
            reporter.report("MZTABFB-1");
        }
    }


    /**
     * Berechne Bemesssungsgrundlage neu.
     */
    private void computeTaxableBase() {
        computeSecondaryAmounts();
        this.netBase = this.availableSum.
            minus(this.totalDeductions).
            minus(this.totalSum);
        computeTaxBase();
    }


    /**
     * Berechne die Vorsorgebeträge.
     */
    private void computeSecondaryAmounts() {

        if (this.input.pensionInsuranceType > 1) {
            this.basicSum = new TmBetrag();
        } else {
            // The pension share is computed on the basis capped at threshold; this cap stays in
            // basis for the later steps.
            if (this.basis.istGroesse(new TmBetrag(this.threshold))) {
                this.basis.setEuro(this.threshold);
                this.basis.setCent(0);
            }
            this.basicSum = TmBetrag.parseDouble(this.sharePercent)
                .multiplizieren(this.basis);
            this.basicSum = this.basicSum.multiplizieren(TmBetrag.parseDouble(this.pensionRate));
        }

        // 12 Prozent der Bemessungsgrundlage
        this.secondSum = this.basis.multiplizieren(new TmBetrag(0L, 12));

        if (this.input.taxClass == 3) {
            this.limit = new TmBetrag(3000L);
        } else {
            this.limit = new TmBetrag(1900L);
        }
        if (this.secondSum.istGroesse(this.limit)) {
            this.secondSum = this.limit.clone();
        }

        this.roundedSum = new TmBetrag(this.basicSum.plus(this.secondSum).aufrunden());

        computeLimits();

        // The larger of the two provision amounts is used, so totalSum is at least roundedSum.
        if (this.roundedSum.istGroesse(this.totalSum)) {
            this.totalSum = this.roundedSum.clone();
        }
    }


    /**
     * Berechne den Versicherungsanteil und den Vorsorgebetrag.
     */
    private void computeLimits() {

        // computeLimits caps basis again at upperLimit, which is below the threshold values set in
        // calculate.
        if (this.basis.istGroesse(new TmBetrag(this.upperLimit))) {
            this.basis = new TmBetrag(this.upperLimit);
        }

        if (this.input.privateInsurance > 0) {
            if (this.input.taxClass == 6) {
                this.thirdSum = new TmBetrag();
            } else {
                // privateInsuranceContribution is a monthly amount in cents and is turned into an annual
                // euro amount; with type 2 the employer share of the statutory rates is subtracted.
                this.thirdSum = this.input.privateInsuranceContribution.multiplizieren(12L).dividieren(100L);
                if (this.input.privateInsurance == 2) {
                    this.thirdSum = this.thirdSum.minus(this.basis.multiplizieren(this.rate + this.lowRate));
                }
            }
        } else {
            // Statutory insurance uses the health rate including the surcharge plus the care rate.
            this.thirdSum = this.basis.multiplizieren(this.baseRate + this.highRate);
        }

        this.totalSum = new TmBetrag(this.thirdSum.plus(this.basicSum).aufrunden());
    }


    /**
     * Berechne ZVE um Steuer zu ermittlen.
     */
    private void computeTaxBase() {

        // Keine negative Bemessungsgrundlage
        if (this.netBase.istKleiner(new TmBetrag(1L))) {
            this.netBase = new TmBetrag();
            this.taxableBase = new TmBetrag();
        } else {
            // With splitCount 2 (class 3) the tariff is applied to half the base and
            // computeIncomeTax doubles the tax again.
            this.taxableBase = new TmBetrag(this.netBase.dividieren(this.splitCount).abrunden());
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
        // Up to baseSum inclusive no tax is due, so the base must reach baseSum + 1 before the
        // first zone applies.
        if (this.taxableBase.istKleiner(new TmBetrag(this.baseSum + 1L))) {
            this.taxAmount = 0L;
        } else if (this.taxableBase.istKleiner(new TmBetrag(13770L))) {
            this.scaledValue = (this.taxableBase.minus(new TmBetrag(this.baseSum)).toDouble()) / 10000D;
            this.tempValue = this.scaledValue * 1007.27;
            this.tempValue += 1400D;
            this.taxAmount = TmBetrag.parseDouble(this.tempValue * this.scaledValue).abrunden();
        } else if (this.taxableBase.istKleiner(new TmBetrag(54058L))) {
            // In the second zone the offset is 13769, one below the bound of the preceding check,
            // and the constant 939.57 continues the first zone at that point.
            this.scaledValue = (this.taxableBase.minus(new TmBetrag(13769L)).toDouble()) / 10000D;
            this.tempValue = this.scaledValue * 223.76;
            this.tempValue += 2397D;
            this.tempValue *= this.scaledValue;
            this.taxAmount = TmBetrag.parseDouble(this.tempValue + 939.57).abrunden();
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
            this.amountEuro = this.amountCents;
        } else if (this.input.period == 2) {
            this.amountEuro = TmBetrag.parseDouble(this.amountCents / 12D).getEuro();
        } else if (this.input.period == 3) {
            // A week is counted as 7/360 of a year, and a day as 1/360.
            this.amountEuro = TmBetrag.parseDouble(this.amountCents * 7 / 360L).getEuro();
        } else {
            this.amountEuro = TmBetrag.parseDouble(this.amountCents / 360L).getEuro();
        }
    }


    /**
     * Berechne ResultCents.
     */
    private void computeResultCents() {

        // Only with private insurance is a provision result reported; it is the larger of the 12
        // percent share and the insurance share.
        if (this.input.privateInsurance > 0) {
            if (this.secondSum.istGroesse(this.thirdSum)) {
                this.resultCents = this.secondSum.toCent();
            } else {
                this.resultCents = this.thirdSum.toCent();
            }
        } else {
            this.resultCents = 0L;
        }
    }

}
