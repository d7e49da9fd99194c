package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Eine Zeile der Tabelle OBJEKTE. key, type und referenceKey lesen OBJ_ID, OBJ_TYP und OBJ_PARENT; die
 * uebrigen Lesesichten lesen die Felder FELD_n so ("s" = durch ";" getrennte Liste):
 *
 * <pre>
 * feld1   year             | feld2   month            | feld3   dateText
 * feld4   kind1Amount      | feld5   kind2Amount      | feld6   kind3Amount
 * feld7   kind10Amount     | feld8   kind21Amounts    | feld9   kind22Amounts
 * feld10  kind23Amounts    | feld11  kind24Amount     | feld12  kind25Amounts
 * feld13  kind30Amount     | feld14  kind40Amount     | feld15  kind41Amount
 * feld16  kind42Amount     | feld17  kind55Amounts    | feld18  kind57Amount
 * feld19  kind60Amount     | feld20  kind111Amounts   | feld21  kind120Amount
 * feld22  kind125Amount
 * </pre>
 */
@Getter
@Setter
public class ObjektDto implements Serializable {

	/**
	 * Fixed serialVersionUID: serialized instances stay readable after compatible field changes,
	 * but renaming or retyping a field breaks reading them.
	 */
	private static final long serialVersionUID = 1L;

	private String objId;
	private String objTyp;
	private String objCr;
	private String objUpd;
	private String objParent;
	private String objNr;
	private String feld1;
	private String feld2;
	private String feld3;
	private String feld4;
	private String feld5;
	private String feld6;
	private String feld7;
	private String feld8;
	private String feld9;
	private String feld10;
	private String feld11;
	private String feld12;
	private String feld13;
	private String feld14;
	private String feld15;
	private String feld16;
	private String feld17;
	private String feld18;
	private String feld19;
	private String feld20;
	private String feld21;
	private String feld22;
	/**
	 * feld23 to feld50 have no read view and are reachable only through the Lombok accessors.
	 */
	private String feld23;
	private String feld24;
	private String feld25;
	private String feld26;
	private String feld27;
	private String feld28;
	private String feld29;
	private String feld30;
	private String feld31;
	private String feld32;
	private String feld33;
	private String feld34;
	private String feld35;
	private String feld36;
	private String feld37;
	private String feld38;
	private String feld39;
	private String feld40;
	private String feld41;
	private String feld42;
	private String feld43;
	private String feld44;
	private String feld45;
	private String feld46;
	private String feld47;
	private String feld48;
	private String feld49;
	private String feld50;

	/**
	 * key, type and referenceKey are second names for objId, objTyp and objParent. setObjId,
	 * setObjTyp and setObjParent change these views as well.
	 */
	public String getKey() {
		return objId;
	}

	public String getType() {
		return objTyp;
	}

	public String getReferenceKey() {
		return objParent;
	}

	/**
	 * The views return the stored text unchanged. Nothing is parsed or checked, and a null field
	 * gives null.
	 */
	public String getYear() {
		return feld1;
	}

	public String getMonth() {
		return feld2;
	}

	public String getDateText() {
		return feld3;
	}

	public String getKind1Amount() {
		return feld4;
	}

	public String getKind2Amount() {
		return feld5;
	}

	public String getKind3Amount() {
		return feld6;
	}

	public String getKind10Amount() {
		return feld7;
	}

	/**
	 * The Amounts views return the whole ";"-separated text. Splitting it is left to the caller.
	 */
	public String getKind21Amounts() {
		return feld8;
	}

	public String getKind22Amounts() {
		return feld9;
	}

	public String getKind23Amounts() {
		return feld10;
	}

	public String getKind24Amount() {
		return feld11;
	}

	public String getKind25Amounts() {
		return feld12;
	}

	public String getKind30Amount() {
		return feld13;
	}

	public String getKind40Amount() {
		return feld14;
	}

	public String getKind41Amount() {
		return feld15;
	}

	public String getKind42Amount() {
		return feld16;
	}

	public String getKind55Amounts() {
		return feld17;
	}

	public String getKind57Amount() {
		return feld18;
	}

	public String getKind60Amount() {
		return feld19;
	}

	public String getKind111Amounts() {
		return feld20;
	}

	public String getKind120Amount() {
		return feld21;
	}

	public String getKind125Amount() {
		return feld22;
	}
}
