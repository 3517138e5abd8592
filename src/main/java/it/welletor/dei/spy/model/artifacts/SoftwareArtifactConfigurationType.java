package it.welletor.dei.spy.model.artifacts;

//description of the different type of configuration listed in the program.

public enum SoftwareArtifactConfigurationType {
	
	//configuration for the description of the model
	
	MINING_CONFIGURATION,
	
	//configuration for building the Testing Tools.
	
	TESTING_CONFIGURATION
}
