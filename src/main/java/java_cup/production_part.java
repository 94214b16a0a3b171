package java_cup;

/**  A production consists of a list of parts, each part is either a terminal or non terminal.
 *  The parts are all collected in one hierarchy so they can be manipulated together. */
public abstract class production_part {
    /**  Constructor.
     *  @param lab the label for this part (or null).
     */
    public production_part(String lab) {
	_label = lab;
    }

    /**  Is this part an action? */
    public abstract boolean is_action();

    /**  The label which was supplied when this part was added (or null). */
    protected String _label;

    /**  The label which was supplied when this part was added.  There is no default. */
    public String label() {return _label;}

    /**  See if another equals this. */
    public boolean equals(production_part other)
      {
	// Parts are equal when their labels match, two null labels counting as equal; the kind of part
	// is not compared.
	return 
	  other != null &&
	  (label() != null ? label().equals(other.label()) : other.label() == null);
      }

    public boolean equals(Object other)
      {
	// Routes untyped comparisons, as collections make, to the label comparison above.
	return other instanceof production_part ? equals((production_part)other) : false;
      }
   
    public int hashCode()
	{
	  // Hashes the label only, matching equals; a null label gives 0.
	  return label() == null ? 0 : label().hashCode();
	}

    /**  Produce a string representation for debugging. */
    public String toString()
      {
	return label() != null ? label() + ":" : " ";
      }
}
