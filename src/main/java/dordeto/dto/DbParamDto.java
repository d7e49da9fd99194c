/*
 * A name and value pair with an int id; Lombok generates the accessors.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DbParamDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String wert;
}
