/*
 * A store with id, parent id and label; both ids are int and default to 0.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LagerDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idLager;
	private int parentId;
	private String bez;
}
