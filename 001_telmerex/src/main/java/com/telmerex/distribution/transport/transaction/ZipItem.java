/*
 * A work step named Prepare that holds five package locations as strings, each written as its own
 * XML element. The location constructor sets only the source, and the other four are filled
 * through setters. XML names differ from field names for four of them: transportPackageZip is
 * written as transportPackage, and the prepare, commit and rollback fields as preparePackage,
 * commitPackage and rollbackPackage.
 */
package com.telmerex.distribution.transport.transaction;

import com.telmerex.distribution.WorkStepItem;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Deprecated
@XmlRootElement(name = "Zip")
public class ZipItem extends WorkStepItem
{
	private String transportPackageZip;
	private String transportPackageSource;
	private String transportPackagePrepare;
	private String transportPackageCommit;
	private String transportPackageRollback;

	public ZipItem(String location)
	{
		// The step name is Prepare, not Zip as the root element is named.
		super("Prepare");
		this.transportPackageSource = location;
	}

	public ZipItem()
	{
		super("Prepare");
	}

	@XmlElement(name = "transportPackageSource")
	public String getTransportPackageSource()
	{
		return transportPackageSource;
	}

	public void setTransportPackageSource(String transportPackageSource)
	{
		this.transportPackageSource = transportPackageSource;
	}

	/**
	 * Written as transportPackage, so XML readers and writers must use that name, not
	 * transportPackageZip.
	 */
	@XmlElement(name = "transportPackage")
	public String getTransportPackageZip()
	{
		return transportPackageZip;
	}

	public void setTransportPackageZip(String transportPackageZip)
	{
		this.transportPackageZip = transportPackageZip;
	}

	@XmlElement(name = "commitPackage")
	public String getTransportPackageCommit()
	{
		return transportPackageCommit;
	}

	public void setTransportPackageCommit(String transportPackageCommit)
	{
		this.transportPackageCommit = transportPackageCommit;
	}

	@XmlElement(name = "rollbackPackage")
	public String getTransportPackageRollback()
	{
		return transportPackageRollback;
	}

	public void setTransportPackageRollback(String transportPackageRollback)
	{
		this.transportPackageRollback = transportPackageRollback;
	}

	@XmlElement(name = "preparePackage")
	public String getTransportPackagePrepare()
	{
		return transportPackagePrepare;
	}

	public void setTransportPackagePrepare(String transportPackagePrepare)
	{
		this.transportPackagePrepare = transportPackagePrepare;
	}
}
