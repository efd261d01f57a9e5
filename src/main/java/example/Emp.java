/*
 * Holds one row of the Emp table created in Main; the no-arg constructor and the accessors let the
 * generic DAO build and fill instances.
 */
package example;

import java.sql.Date;

// Entite de l'exemple: la table Emp, une colonne par attribut private
public class Emp {

    /**
     * Left at 0, the serial column assigns the id on save; a value such as 50 is stored as given,
     * as the tests expect.
     */
    private int id;
    private String nom;
    private double salaire;
    private Date embauche;

    public Emp() {
    }

    public Emp(int id, String nom, double salaire, Date embauche) {
        this.id = id;
        this.nom = nom;
        this.salaire = salaire;
        this.embauche = embauche;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public double getSalaire() {
        return salaire;
    }

    public void setSalaire(double salaire) {
        this.salaire = salaire;
    }

    public Date getEmbauche() {
        return embauche;
    }

    public void setEmbauche(Date embauche) {
        this.embauche = embauche;
    }
}
