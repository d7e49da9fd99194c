/*
 * One stock movement with Alt and Neu values for count, unit, places and store id, all strings;
 * differenz is stored as given, not derived from the counts here, and Lombok generates the
 * accessors.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LagerbewegungDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idLagerbewegung;
	private String createdt;
	private String createtime;
	private String artikelid;
	private String artikelnummer;
	private String artikelname;
	private String gevoid;
	private String gevoname;
	private String lieferungId;
	private String lieferungNummer;
	private String rechnungId;
	private String rechnungNummer;
	private String anzahlAlt;
	private String einheitAlt;
	private String anzahlNeu;
	private String einheitNeu;
	private String lagerplatzAlt;
	private String lagerplatz2Alt;
	private String lagerplatzNeu;
	private String lagerplatz2Neu;
	private String lageridAlt;
	private String lageridNeu;
	private String differenz;
}
