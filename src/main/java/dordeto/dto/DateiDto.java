/*
 * A stored file entry with id, fk, label, path and date; Lombok generates its accessors.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DateiDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String fk;
	private String bezeichnung;
	private String pfad;
	private String datum;
}
